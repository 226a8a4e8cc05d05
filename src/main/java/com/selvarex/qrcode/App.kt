/*
 * Application entry point: on each launch it stores itself and the picture output folder in static
 * fields, saves the backend's feature switch, then starts the ad SDK.
 */
package com.selvarex.qrcode

import android.app.Application
import android.os.Environment

import com.contrast.backend.Backend
import com.contrast.backend.entity.response.BaseResponse
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.qrcode.utils.TTAdManagerHolder

import standin.oss.OssClouds

class App : Application() {

    companion object {
        lateinit var instance: App

        /**
         * 生成的二维码图片保存的文件夹
         */
        lateinit var outputPath: String

        /**
         * 云存储：上传文件并获取临时链接
         */
        val ossClouds = OssClouds()
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that App.instance is valid for anything started later in onCreate.
        instance = this
        // A QRCode subfolder of the app's external Pictures directory.
        outputPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.path + "/QRCode"
        // 广告与会员功能的开关由后台下发
        SPUtil.save(this, "command", "command_key", Backend.command())
        TTAdManagerHolder.init(this)
    }

    /**
     * 获取用户资料，data 为 ObtainUserInfoResponseData
     */
    fun obtainUserInfo(token: String?): BaseResponse = Backend.obtainUserInfo(token)
}
