/*
 * Shows a QR code built from a QRCodeBean passed in by intent, lets the user save it as an image,
 * and can show a banner ad under it. initView opens a loading dialog, builds the bitmap on the IO
 * dispatcher (plus a logo version when the bean names a logo file), then switches to the main
 * dispatcher to display it and close the dialog. The long-press menu and the download button reuse
 * that dialog and write whichever bitmap exists to App.outputPath. The ad runs only when a stored
 * flag is set: loadExpressAd requests one banner, bindAdListener wires its render and download
 * callbacks, and onDestroy releases it.
 */
package com.selvarex.qrcode.activitys

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.DateUtils
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.App
import com.selvarex.qrcode.R
import com.selvarex.qrcode.beans.QRCodeBean
import com.selvarex.qrcode.beans.StyleBean
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.QRUtils
import com.selvarex.qrcode.utils.SaveUtils
import com.selvarex.qrcode.utils.TTAdManagerHolder
import com.selvarex.qrcode.utils.baserecycler.RecyclerAdapter
import com.selvarex.qrcode.utils.baserecycler.RecyclerViewHolder
import com.selvarex.qrcode.utils.dialog.PopUpDialog

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QRCodeActivity : BaseActivity() {

    /**
     * Set when an ad arrives in onNativeExpressAdLoad; the render callbacks log how many
     * milliseconds passed since then. It stays 0 if no ad loads.
     */
    private var startTime = 0L
    /**
     * Created only in onBaseCreate's flag branch, before loadExpressAd runs; loadExpressAd
     * dereferences it with !!, so it must not be called without this being set first.
     */
    private var mTTAdNative: TTAdNative? = null

    companion object {
        /**
         * The "QRCODE" and "TYPE" keys must match what initView reads; a missing "QRCODE" extra
         * makes initView throw on its !! read.
         */
        fun startActivity(context: Context, qrCode: QRCodeBean, type: Int) {
            val intent = Intent(context, QRCodeActivity::class.java)
            intent.putExtra("QRCODE", qrCode)
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }

    private var styleList = arrayListOf<StyleBean>()
    /**
     * Written from the IO coroutine in initView and read by both save handlers; it is null until
     * generation has finished.
     */
    var qrCodeBitmap: Bitmap? = null
    private var styleAdapter: RecyclerAdapter<StyleBean>? = null
    /**
     * A single loading dialog shared by generation and both saves. It is created in initView, so
     * initClick's handlers depend on initView having run first, as onBaseCreate arranges.
     */
    var load: Dialog? = null
    /**
     * Non-null only when the bean has a non-blank logo path; both save handlers prefer it over
     * qrCodeBitmap.
     */
    var logoQRCodeBitmap: Bitmap? = null

    /**
     * Never reset once true, so the "downloading" toast appears once per activity instance, not
     * once per download.
     */
    private var mHasShowDownloadActive = false
    /**
     * Holds the first ad from the load result and is destroyed in onDestroy.
     */
    private var mTTAd: TTNativeExpressAd? = null
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initView()
        initClick()
        // A missing preference counts as false, which skips the ad entirely and leaves mTTAdNative
        // and mTTAd null.
        if (SPUtil.getBoolean(mContext, "command", "command_key", false)) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
            // The 600 by 300 pair is passed on as the accepted express view size in the AdSlot.
            loadExpressAd(
                "YOUR_AD_CODE_ID", //上线前，请更换成自己媒体方创建的广告位
                600, 300
            )
        }

    }

    private fun initView() {
        // The dialog stays up while the bitmap is built and cannot be dismissed by tapping
        // outside; the generation coroutine cancels it once the image is handed to Glide.
        load = PopUpDialog.btmWrapLog(mContext, R.layout.popup_load, Gravity.CENTER)
        load?.setCanceledOnTouchOutside(false)
        load?.show()
        lifecycleScope.launch(Dispatchers.IO) {
            // Create the output folder up front, so the later saves to App.outputPath have a
            // directory to write into.
            val file = File(App.outputPath)
            //判断文件夹是否存在
            if (!file.exists()) {
                //如果文件夹不存在，则创建新的的文件夹
                file.mkdirs()
            }
            // The default 0 matches no branch of the when below, so typeTv then keeps whatever
            // text the layout gives it; only values 1 to 8 set a label.
            val type = intent.getIntExtra("TYPE", 0)
            // The labels are views, so they are set on the main dispatcher.
            lifecycleScope.launch(Dispatchers.Main) {
                when (type) {
                    1 -> {
                        findViewById<TextView>(R.id.typeTv).text = "文字二维码"
                    }
                    2 -> {
                        findViewById<TextView>(R.id.typeTv).text = "图片二维码"
                    }
                    3 -> {
                        findViewById<TextView>(R.id.typeTv).text = "网址二维码"
                    }
                    4 -> {
                        findViewById<TextView>(R.id.typeTv).text = "wifi二维码"
                    }
                    5 -> {
                        findViewById<TextView>(R.id.typeTv).text = "视频二维码"
                    }
                    6 -> {
                        findViewById<TextView>(R.id.typeTv).text = "音频二维码"
                    }
                    7 -> {
                        findViewById<TextView>(R.id.typeTv).text = "短信二维码"
                    }
                    8 -> {
                        findViewById<TextView>(R.id.typeTv).text = "名片二维码"
                    }
                }
                // The time shown is when this screen builds its view, read from the clock at that
                // moment rather than taken from the bean.
                val time = System.currentTimeMillis()
                val timeStr = DateUtils.parseTimeInMillisToString(time, 3)
                findViewById<TextView>(R.id.timeTv).text = timeStr
            }
            // Throws if the activity was started without a "QRCODE" extra, which would end this
            // coroutine before any bitmap is built or the dialog closed.
            val qrCode = intent.getParcelableExtra<QRCodeBean>("QRCODE")!!
            var mBitmap = BitmapFactory.decodeResource(resources, R.drawable.test)
            // Width and height get the same 3000 pixels on any screen, so the generated code is
            // square. Content, error level and colours all come from the bean.
            qrCodeBitmap =
                QRUtils.createQRCodeBitmap(
                    qrCode.content.toString(),
                    3000f,
                    3000f,
                    qrCode.error,
                    "0", qrCode.foregroundColor, qrCode.bgColor
                )
            // A blank logo path means no logo. In that case logoQRCodeBitmap stays null, and both
            // save paths fall back to qrCodeBitmap.
            if (qrCode.logo.isNotBlank()) {
                // The logo field is treated as a file path and decoded from disk.
                mBitmap = BitmapFactory.decodeFile(qrCode.logo)
                // The plain code bitmap is kept as well, and the logo is placed on it at the
                // bean's logoSize.
                logoQRCodeBitmap = QRUtils.addLogo(qrCodeBitmap, mBitmap, qrCode.logoSize)
                lifecycleScope.launch(Dispatchers.Main) {
                    Glide.with(mContext).load(logoQRCodeBitmap).into(findViewById<ImageView>(R.id.qrImage))
                    load?.cancel()
                }
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                    Glide.with(mContext).load(qrCodeBitmap)
                        .into(findViewById<ImageView>(R.id.qrImage))
                    load?.cancel()
                }
            }
        }

        // Binds each StyleBean's img into the adapterImg view with Glide, using one layout for
        // every view type.
        styleAdapter = object : RecyclerAdapter<StyleBean>(styleList) {

            override fun bindData(
                holder: RecyclerViewHolder,
                item: StyleBean,
                position: Int
            ) {
                val imageView = holder.findViewById<ImageView>(R.id.adapterImg)
                Glide.with(mContext).load(item.img).into(imageView)
            }

            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_style
            }
        }
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        // Returning true consumes the long press so it does not also count as a normal click.
        findViewById<ImageView>(R.id.qrImage).setOnLongClickListener {
            val builder = AlertDialog.Builder(mContext)
            builder.setItems(
                arrayOf("保存图片")
            ) { dialog, which ->    //设置列表
                load!!.show()
                lifecycleScope.launch(Dispatchers.IO) {
                    if (logoQRCodeBitmap != null) {
                        // The file name is the current time in milliseconds as a string, so two
                        // saves within the same millisecond would get the same name.
                        SaveUtils.savePhotoToSDCard(
                            mContext,
                            logoQRCodeBitmap,
                            App.outputPath,
                            System.currentTimeMillis().toString()
                        )
                    } else {
                        SaveUtils.savePhotoToSDCard(
                            mContext,
                            qrCodeBitmap,
                            App.outputPath,
                            System.currentTimeMillis().toString()
                        )
                    }
                    // The success toast is shown once savePhotoToSDCard returns; its result is not
                    // checked here.
                    lifecycleScope.launch(Dispatchers.Main) {
                        ToastUtil.showShort(mContext, "保存成功")
                        load!!.cancel()
                    }
                }
            }
            builder.show()
            true
        }
        // Saves the same bitmap as the long-press menu, choosing the logo version when it exists,
        // but without asking first.
        findViewById<ImageView>(R.id.downLoadClick).setOnClickListener {
            load!!.show()
            lifecycleScope.launch(Dispatchers.IO) {
                if (logoQRCodeBitmap != null) {
                    SaveUtils.savePhotoToSDCard(
                        mContext,
                        logoQRCodeBitmap,
                        App.outputPath,
                        System.currentTimeMillis().toString()
                    )
                } else {
                    SaveUtils.savePhotoToSDCard(
                        mContext,
                        qrCodeBitmap,
                        App.outputPath,
                        System.currentTimeMillis().toString()
                    )
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "保存成功")
                    load!!.cancel()
                }
            }
        }
        // Leaves the screen, the same as the back button.
        findViewById<CardView>(R.id.createClick).setOnClickListener {
            finish()
        }
    }

    /**
     * Requests a single banner express ad for codeId at the given size. Success hands the first ad
     * to bindAdListener; failure logs and empties the container.
     */
    private fun loadExpressAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int) {
        //清空原有view
        findViewById<FrameLayout>(R.id.expressContainer).removeAllViews()
        //创建广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量为1
            .setExpressViewAcceptedSize(
                expressViewWidth.toFloat(),
                expressViewHeight.toFloat()
            )//期望模板广告view的size
            .setAdloadSeq(1)
            .build()
        //请求广告，adSlot,请求参数；listener,请求监听
        mTTAdNative!!.loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                // Emptying the container on failure means no earlier ad view stays on screen.
                override fun onError(code: Int, message: String) {
                    LogUtils.e("广告请求失败.." + message + ",code==" + code)
                    findViewById<FrameLayout>(R.id.expressContainer).removeAllViews()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    // An empty result returns early, so mTTAd stays null and onDestroy has nothing
                    // to release.
                    if (ads.isEmpty()) return
                    //请求广告成功
                    mTTAd = ads[0]
                    // 30 * 1000 gives a rotation interval of 30000 milliseconds.
                    mTTAd?.setSlideIntervalTime(30 * 1000) //设置轮播的时间间隔
                    //设置请求广告的交互类型监听
                    bindAdListener(mTTAd!!)
                    // Taken after the listener is bound, so the render log times measure from this
                    // point.
                    startTime = System.currentTimeMillis()
                }
            })
    }

    /**
     * Wires the display and click callbacks on every ad; the download listener is added only when
     * interactionType equals 4, otherwise it returns early.
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                ToastUtil.showShort(mContext, "广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                ToastUtil.showShort(mContext, "广告展示")
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e("ExpressView", "render fail:${System.currentTimeMillis() - startTime}")
                ToastUtil.showShort(mContext, "$msg code:$code")
            }

            // The container is cleared before the rendered view is added, so it holds at most this
            // one ad view.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("ExpressView", "render suc:${System.currentTimeMillis() - startTime}")
                ToastUtil.showShort(mContext, "渲染成功")
                findViewById<FrameLayout>(R.id.expressContainer).removeAllViews()
                //将view添加到container
                findViewById<FrameLayout>(R.id.expressContainer).addView(view)
            }
        })
        // 只有下载类广告才设置下载监听
        if (ad.interactionType != 4) {
            // For any other interaction type no download listener is set, so the download toasts
            // never appear.
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                ToastUtil.showShort(mContext, "点击开始下载")
            }

            override fun onDownloadActive(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                // The flag limits the toast to the first progress callback, since this callback
                // can fire repeatedly during one download.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    ToastUtil.showShort(mContext, "下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                ToastUtil.showShort(mContext, "下载暂停，点击继续")
            }

            override fun onDownloadFailed(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
                ToastUtil.showShort(mContext, "下载失败，点击重新下载")
            }

            override fun onInstalled(fileName: String, appName: String) {
                ToastUtil.showShort(mContext, "安装完成，点击图片打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                ToastUtil.showShort(mContext, "点击安装")
            }
        })
    }

    /**
     * Returning null means this screen uses no network Api.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * The layout must contain every view id looked up above, such as typeTv, qrImage and
     * expressContainer.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_qr_layout
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the cases where the ad flag was off or no ad ever loaded.
        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
    }
}
