// Stand-in for the ad SDK (an ad service, not rebuilt): it has no ads, so every request is
// answered with onError and no ad view is ever handed out.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.view.View

object TTAdSdk {
    private var manager: TTAdManager? = null

    fun init(context: Context) {
        manager = TTAdManager()
    }

    fun getAdManager(): TTAdManager = manager!!
}

class TTAdManager {
    fun createAdNative(context: Context): TTAdNative = object : TTAdNative {
        override fun loadBannerExpressAd(adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener) {
            listener.onError(-1, "no ad: stand-in ad SDK")
        }
    }
}

interface TTAdNative {
    fun loadBannerExpressAd(adSlot: AdSlot, listener: NativeExpressAdListener)

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String)
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>)
    }
}

class AdSlot private constructor() {
    class Builder {
        /**
         * Every setter here ignores its argument and build gives an empty slot, while the SDK's
         * builder keeps these values in the slot it builds and sends them with the ad request.
         */
        fun setCodeId(codeId: String) = this
        fun setSupportDeepLink(support: Boolean) = this
        fun setAdCount(count: Int) = this
        fun setExpressViewAcceptedSize(width: Float, height: Float) = this
        fun setAdloadSeq(seq: Int) = this
        fun build() = AdSlot()
    }
}

interface TTNativeExpressAd {
    val interactionType: Int
    fun setSlideIntervalTime(intervalTime: Int)
    fun setExpressInteractionListener(listener: ExpressAdInteractionListener)
    fun setDownloadListener(listener: TTAppDownloadListener)
    fun destroy()

    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onRenderFail(view: View, msg: String, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
    }
}

interface TTAppDownloadListener {
    fun onIdle()
    fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onInstalled(fileName: String, appName: String)
    fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String)
}
