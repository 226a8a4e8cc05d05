/*
 * Lets the user set an expiry in hours, pick a video from the gallery, upload it through
 * App.ossClouds, and play it back from a temporary link. The Create button then hands a QR code
 * request to QRCodeActivity. initView builds qrCodeBean with default styling and the two dialogs.
 * The handlers set up in initClick then change that shared bean: foreground and background colour,
 * error level and logo size. selPic stores the path of a cropped logo image. selVideo sets
 * ossQrCode, but only after an upload succeeds. Create needs the disclaimer checkbox ticked and a
 * non-blank ossQrCode; createQRCode then copies the link and the logo into the bean and closes
 * this screen.
 */
package com.selvarex.qrcode.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.GlideEngine
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.App
import com.selvarex.qrcode.R
import com.selvarex.qrcode.beans.QRCodeBean
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.MathUtils
import com.selvarex.qrcode.utils.UIUtils
import com.selvarex.qrcode.utils.dialog.PopUpDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.defaults.colorpicker.ColorPickerPopup

class VideoActivity : BaseActivity() {

    companion object {

        /**
         * The Intent carries no extras, so every setting starts from the defaults set in initView.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VideoActivity::class.java))
        }
    }

    /**
     * The disclaimer popup, opened from the clickable span in the label and closed by its affClick
     * view.
     */
    private var dialog: Dialog? = null
    /**
     * Shown while a picked video is handled and uploaded, and cancelled on the main thread when
     * the upload ends either way.
     */
    internal var loadDialog: Dialog? = null
    /**
     * The handlers dereference this with !!, so initView must create it before any click can
     * happen.
     */
    internal var qrCodeBean: QRCodeBean? = null
    /**
     * Path of the cropped logo image, or empty while no logo has been picked.
     */
    private var logo: String = ""
    /**
     * Stays blank until an upload succeeds and a temporary link comes back; Create checks it, and
     * it becomes the QR content.
     */
    internal var ossQrCode = ""

    override fun getLayoutId(): Int {
        return R.layout.act_video_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * initView must run before initClick, because the click handlers use qrCodeBean and
     * loadDialog, which initView creates.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        // The defaults match the first button in each group: errorClick1 also sets "L" and
        // logoClick1 also sets 0.1f.
        qrCodeBean = QRCodeBean()
        qrCodeBean!!.foregroundColor = Color.BLACK
        qrCodeBean!!.bgColor = Color.WHITE
        qrCodeBean!!.error = "L"
        qrCodeBean!!.logoSize = 0.1f

        // Both dialogs are built once here and reused for every show and cancel.
        dialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_log_layout, Gravity.CENTER)
        loadDialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_load, Gravity.CENTER)
        dialog!!.findViewById<TextView>(R.id.affClick).setOnClickListener { dialog!!.cancel() }
        val builder = SpannableStringBuilder()
        builder.append("我同意免责条款")
        // The span runs from character 3 to 7, the last four characters of the seven-character
        // label, so only that part opens the disclaimer.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog!!.show()
            }
        }, 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        findViewById<TextView>(R.id.exemptClick).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.exemptClick).text = builder
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
        // Stops any video that is playing before a new one is picked.
        findViewById<ImageView>(R.id.contentAudio).setOnClickListener {
            if (findViewById<VideoView>(R.id.videoPlayer).isPlaying) {
                findViewById<VideoView>(R.id.videoPlayer).stopPlayback()
            }

            val input = findViewById<EditText>(R.id.numberEdit).text.toString()
            // The blank check comes before the number is read, so an empty field asks for the time.
            if (input.isBlank()) {
                ToastUtil.showShort(mContext, "请输入二维码过期时间")
                return@setOnClickListener
            }
            // Input "3" gives 3 and opens the picker. "12" gives 12, and "abc" gives null and
            // falls back to 0; both fall outside 1..9 and show the limit toast.
            val hours = findViewById<EditText>(R.id.numberEdit).text.toString().toIntOrNull() ?: 0
            if (hours in 1..9) {
                selVideo()
            } else ToastUtil.showShort(mContext, "最大时间不能超过9小时")
        }

        // Same checks as the contentAudio handler, so both views start the same video pick.
        findViewById<ImageView>(R.id.selFileClick).setOnClickListener {
            if (findViewById<VideoView>(R.id.videoPlayer).isPlaying) {
                findViewById<VideoView>(R.id.videoPlayer).stopPlayback()
            }

            val input = findViewById<EditText>(R.id.numberEdit).text.toString()
            if (input.isBlank()) {
                ToastUtil.showShort(mContext, "请输入二维码过期时间")
                return@setOnClickListener
            }
            val hours = findViewById<EditText>(R.id.numberEdit).text.toString().toIntOrNull() ?: 0
            if (hours in 1..9) {
                selVideo()
            } else ToastUtil.showShort(mContext, "最大时间不能超过9小时")
        }

        findViewById<ImageView>(R.id.hintClick).setOnClickListener {
            val uri = Uri.parse("https://docs.example/qrcode/web/fix_rate_help.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        findViewById<TextView>(R.id.createClick).setOnClickListener {
            // With the checkbox unticked, the tap returns with no message.
            if (!findViewById<CheckBox>(R.id.exemptCheck).isChecked) return@setOnClickListener
            if (findViewById<VideoView>(R.id.videoPlayer).isPlaying) {
                findViewById<VideoView>(R.id.videoPlayer).stopPlayback()
            }

            if (ossQrCode.isBlank()) {
                ToastUtil.showShort(mContext, "请选择要二维码工坊的视频")
                return@setOnClickListener
            }
            createQRCode()
        }

        findViewById<ImageView>(R.id.logoClick).setOnClickListener { selPic() }
        // The four buttons store the QR error-correction levels L, M, Q and H in the bean.
        findViewById<RadioButton>(R.id.errorClick1)
            .setOnClickListener {
                errorStyle(findViewById<RadioButton>(R.id.errorClick1))
                qrCodeBean!!.error = "L"
            }
        findViewById<RadioButton>(R.id.errorClick2)
            .setOnClickListener {
                errorStyle(findViewById<RadioButton>(R.id.errorClick2))
                qrCodeBean!!.error = "M"
            }
        findViewById<RadioButton>(R.id.errorClick3)
            .setOnClickListener {
                errorStyle(findViewById<RadioButton>(R.id.errorClick3))
                qrCodeBean!!.error = "Q"
            }
        findViewById<RadioButton>(R.id.errorClick4)
            .setOnClickListener {
                errorStyle(findViewById<RadioButton>(R.id.errorClick4))
                qrCodeBean!!.error = "H"
            }

        // The three buttons set logoSize to 0.1f, 0.5f or 1f and raise the pressed button.
        findViewById<RadioButton>(R.id.logoClick1)
            .setOnClickListener {
                defRadioBtStyle(findViewById<RadioButton>(R.id.logoClick1))
                qrCodeBean!!.logoSize = 0.1f
            }
        findViewById<RadioButton>(R.id.logoClick2)
            .setOnClickListener {
                defRadioBtStyle(findViewById<RadioButton>(R.id.logoClick2))
                qrCodeBean!!.logoSize = 0.5f
            }
        findViewById<RadioButton>(R.id.logoClick3)
            .setOnClickListener {
                defRadioBtStyle(findViewById<RadioButton>(R.id.logoClick3))
                qrCodeBean!!.logoSize = 1F
            }

        findViewById<CardView>(R.id.colorClick)
            .setOnClickListener {
                // The picker always opens at red, whatever colour is set now. Only onColorPicked
                // updates both the card and qrCodeBean.
                ColorPickerPopup.Builder(this)
                    .initialColor(Color.RED)
                    .enableBrightness(true)
                    .enableAlpha(true)
                    .okTitle("确定")
                    .cancelTitle("取消")
                    .showIndicator(true)
                    .showValue(true)
                    .build()
                    .show(
                        findViewById<CardView>(R.id.colorClick),
                        object : ColorPickerPopup.ColorPickerObserver() {
                            override fun onColorPicked(color: Int) {
                                findViewById<CardView>(R.id.colorClick).setCardBackgroundColor(color)
                                qrCodeBean!!.foregroundColor = color
                            }

                            fun onColor(color: Int, fromUser: Boolean) {}
                        })
            }

        findViewById<CardView>(R.id.bgColorClick)
            .setOnClickListener {
                ColorPickerPopup.Builder(this)
                    .initialColor(Color.RED)
                    .enableBrightness(true)
                    .enableAlpha(true)
                    .okTitle("确定")
                    .cancelTitle("取消")
                    .showIndicator(true)
                    .showValue(true)
                    .build()
                    .show(
                        findViewById<CardView>(R.id.bgColorClick),
                        object : ColorPickerPopup.ColorPickerObserver() {
                            override fun onColorPicked(color: Int) {
                                findViewById<CardView>(R.id.bgColorClick).setCardBackgroundColor(color)
                                qrCodeBean!!.bgColor = color
                            }

                            fun onColor(color: Int, fromUser: Boolean) {}
                        })
            }
    }

    /**
     * Drops all four error-level buttons to zero elevation, then raises the chosen one by 2dp. The
     * raised button is the only mark of the current choice.
     */
    private fun errorStyle(errorClick: RadioButton) {
        findViewById<RadioButton>(R.id.errorClick1).elevation = 0F
        findViewById<RadioButton>(R.id.errorClick2).elevation = 0F
        findViewById<RadioButton>(R.id.errorClick3).elevation = 0F
        findViewById<RadioButton>(R.id.errorClick4).elevation = 0F
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Works the same way as errorStyle, for the three logo-size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        findViewById<RadioButton>(R.id.logoClick1).elevation = 0F
        findViewById<RadioButton>(R.id.logoClick2).elevation = 0F
        findViewById<RadioButton>(R.id.logoClick3).elevation = 0F
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Repeats the blank check, because this method alone does not rely on the caller having
     * checked ossQrCode.
     */
    private fun createQRCode() {
        if (ossQrCode.isBlank()) {
            ToastUtil.showShort(mContext, "请选择视频文件")
            return
        }
        qrCodeBean!!.content = ossQrCode
        if (logo != null) {
            qrCodeBean!!.logo = logo
        }
        // finish() runs right after the launch, so pressing Back from QRCodeActivity does not
        // return here.
        QRCodeActivity.startActivity(mContext, qrCodeBean!!, 5)
        finish()
    }

    /**
     * Opens the gallery for one image with cropping and compression turned on. The preview and the
     * stored logo use the cropped file.
     */
    private fun selPic() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .isZoomAnim(true)
            .isEnableCrop(true)
            .isCompress(true)
            .synOrAsy(true)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .cutOutQuality(50)
            .minimumCompressSize(100)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: List<LocalMedia>) {
                    // Single selection mode means one item is expected; if more arrive, the last
                    // one sets logo.
                    for (localMedia in list) {
                        logo = localMedia.cutPath
                        Glide.with(mContext).load(localMedia.cutPath).into(findViewById<ImageView>(R.id.logoClick))
                    }
                }

                override fun onCancel() {}
            })
    }


    /**
     * Uses the same picker settings as selPic, but for videos and with cropping turned off.
     */
    private fun selVideo() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .isZoomAnim(true)
            .isEnableCrop(false)
            .isCompress(true)
            .synOrAsy(true)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .cutOutQuality(50)
            .minimumCompressSize(100)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: List<LocalMedia>) {
                    // The loading dialog appears before the extension check. The unsupported-file
                    // branch has to dismiss it again.
                    loadDialog!!.show()
                    for (media in list) {
                        // Hides the add-video icon and shows the player area; the else branch
                        // below switches them back.
                        findViewById<ImageView>(R.id.contentAudio).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.audioLayout).visibility = View.VISIBLE

                        val file = File(media.realPath)
                        val uri = Uri.fromFile(file)
                        loadDialog!!.show()
                        val path = file.path
                        // Matches the extension as a substring in upper or lower case only. A path
                        // such as ".Mp4" or ".mov" goes to the unsupported branch.
                        if (path.contains(".MP4") || path.contains(".WMV")
                            || path.contains(".mp4") || path.contains(".wmv")
                        ) {
                            // Upload the video, then play it from a temporary link valid for the entered number of hours
                            lifecycleScope.launch(Dispatchers.IO) {
                                val inputStream = mContext.contentResolver.openInputStream(uri)
                                val key = "ORcode/" + MathUtils.getBlueId(mContext) + "/" + file.name
                                val uploaded = App.ossClouds.upLoading(key, inputStream!!.use { it.toByteArray() })
                                if (uploaded) {
                                    // The hours are read again from the field at this moment. For
                                    // example, 3 becomes 3 * 60 * 60 = 10800 seconds of link
                                    // lifetime.
                                    val time =
                                        Integer.parseInt(findViewById<EditText>(R.id.numberEdit).text.toString())
                                    val duration = time * 60 * 60
                                    val tempUrl = App.ossClouds.obtainTemporary(key, duration)
                                    // Views and ossQrCode are changed on the main dispatcher,
                                    // because the result arrives on an IO thread.
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        ossQrCode = tempUrl
                                        findViewById<VideoView>(R.id.videoPlayer).setVideoPath(ossQrCode)
                                        findViewById<VideoView>(R.id.videoPlayer).requestFocus()
                                        loadDialog!!.cancel()
                                        findViewById<VideoView>(R.id.videoPlayer).start()
                                    }
                                } else lifecycleScope.launch(Dispatchers.Main) {
                                    loadDialog!!.cancel()
                                    ToastUtil.showShort(mContext, "上传失败，请重试")
                                }
                            }
                        } else {
                            loadDialog!!.dismiss()
                            findViewById<ImageView>(R.id.contentAudio).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.audioLayout).visibility = View.GONE
                            Toast.makeText(mContext, "该文件暂不支持..", Toast.LENGTH_LONG).show()
                        }
                    }
                }

                // Cancelling the picker only shows a toast; ossQrCode and the layout stay as they
                // were.
                override fun onCancel() {
                    ToastUtil.showShort(mContext, "请选择文件")
                }
            })
    }

    /**
     * Copies the stream in 4096-byte chunks. A 10000-byte file reads 4096, 4096 and 1808 bytes,
     * then -1 ends the loop.
     */
    fun InputStream.toByteArray(): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var n = 0
        // also assigns the byte count to n before the comparison, so write uses the count from
        // this read.
        while (-1 != read(buffer).also { n = it }) {
            output.write(buffer, 0, n)
        }
        return output.toByteArray()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the player when the activity is destroyed.
        findViewById<VideoView>(R.id.videoPlayer).stopPlayback()
    }
}
