package com.selvarex.qrcode.beans

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 生成二维码的参数：内容、logo路径（空串为无logo）、容错率、logo大小、前景色、背景色
 */
@Parcelize
class QRCodeBean(
    var content: String? = null,
    var logo: String = "",
    var error: String = "L",
    var logoSize: Float = 0.1f,
    var foregroundColor: Int = 0,
    var bgColor: Int = 0,
    var time: Int = 0
) : Parcelable
