package com.selvarex.qrcode.beans

/**
 * 二维码样式：预览图
 */
data class StyleBean(val img: Any?)
