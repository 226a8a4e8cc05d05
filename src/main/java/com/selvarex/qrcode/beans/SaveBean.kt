package com.selvarex.qrcode.beans

/**
 * 历史记录：保存的二维码文件名与路径
 */
data class SaveBean(val name: String, val url: String)
