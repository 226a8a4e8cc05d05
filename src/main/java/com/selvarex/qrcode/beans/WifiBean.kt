/*
 * Mutable holder for the four WiFi-code segments.
 */
package com.selvarex.qrcode.beans

/**
 * WiFi二维码的各段，空串表示该段不写入
 */
class WifiBean {
    var wifi: String = ""
    var passWord: String = ""
    var safety: String = ""
    var conceal: String = ""
}
