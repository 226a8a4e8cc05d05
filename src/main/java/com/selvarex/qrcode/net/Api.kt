package com.selvarex.qrcode.net

import com.selvarex.lib_base.net.LibApi

/**
 * 本应用的网络接口
 */
interface Api : LibApi
