package com.selvarex.lib_base.net

/**
 * 基础库的网络接口，各页面的接口继承它
 */
interface LibApi
