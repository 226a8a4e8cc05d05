/*
 * Lets the user choose an MP3 or WAV file, uploads its bytes to object storage through
 * App.ossClouds, and gets back a temporary link that lasts for the number of hours typed into
 * numberEdit. The link is previewed through a single MediaPlayer and becomes the content of a
 * QRCodeBean, which also collects the error level, logo, logo size and colours. initView builds
 * the bean, the dialogs and the player listeners, and initClick wires the buttons. An upload runs
 * on an IO coroutine, then switches to Main to store ossQrCode and prepare the player, and the
 * prepared callback closes the loading dialog. Create passes the bean to QRCodeActivity only when
 * the disclaimer box is ticked, a link exists and the hours are 1 to 9.
 */
package com.selvarex.qrcode.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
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

import kotlinx.android.synthetic.main.act_audio_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.defaults.colorpicker.ColorPickerPopup

/**
 * State shared between the click handlers and the upload callbacks lives in these fields, and the
 * handlers use them with !!, so they rely on initView having run.
 */
class AudioActivity : BaseActivity() {

    /**
     * Disclaimer popup, opened from the clickable span and closed by its affClick view.
     */
    private var dialog: Dialog? = null

    /**
     * Collects every styling choice and the audio link until createQRCode hands it to
     * QRCodeActivity.
     */
    private var qrCodeBean: QRCodeBean? = null
    /**
     * Cropped image path from selPic; it stays empty until a logo is picked and is copied into the
     * bean as it is.
     */
    private var logo: String = ""
    /**
     * Temporary download link of the uploaded audio. While it is blank, Create refuses to
     * continue, and once set it is also the player's data source.
     */
    private var ossQrCode: String = ""
    /**
     * One player is reused for every selected file: it is reset before each new source and
     * released in onDestroy.
     */
    var mMediaPlayer: MediaPlayer? = null

    /**
     * Shown while a file uploads and prepares, and closed by the prepared listener or by an upload
     * failure.
     */
    var loadDialog: Dialog? = null

    companion object {

        /**
         * No extras are passed, so each launch starts with default styling and no audio.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, AudioActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_audio_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * initView must come first because it creates the player, bean and dialogs that the listeners
     * registered in initClick dereference.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        mMediaPlayer = MediaPlayer()
        qrCodeBean = QRCodeBean()
        // The defaults match the initially highlighted options: black on white, error level L and
        // logo size 0.1, the same as logoClick1.
        qrCodeBean!!.foregroundColor = Color.BLACK
        qrCodeBean!!.bgColor = Color.WHITE
        qrCodeBean!!.error = "L"
        qrCodeBean!!.logoSize = 0.1f
        dialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_log_layout, Gravity.CENTER)
        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)
        dialog!!.findViewById<TextView>(R.id.affClick).setOnClickListener {
            dialog!!.cancel()
        }

        // The span covers indexes 3 to 7, the last four of the seven characters, so only that part
        // of the text opens the disclaimer dialog.
        val builder = SpannableStringBuilder()
        builder.append("我同意免责条款")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog!!.show()
            }
        }
        builder.setSpan(clickableSpan, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        exemptClick.movementMethod = LinkMovementMethod.getInstance()
        exemptClick.text = builder
        // When playback ends, the play toggle goes back to unchecked with the stopped background
        // so the next tap starts again.
        mMediaPlayer!!.setOnCompletionListener {
            playCheck.isChecked = false
            playCheck.setBackgroundResource(R.drawable.play_stop_type)
        }
        // The link is prepared asynchronously; the loading dialog closes once it can play.
        mMediaPlayer!!.setOnPreparedListener { loadDialog!!.cancel() }
    }

    private fun initClick() {
        backClick.setOnClickListener {
            finish()
        }
        // Hours that are blank or not a number (toIntOrNull gives 0) are rejected before the
        // picker opens; for example "12" shows the limit toast, while "3" opens selAudio.
        contentAudio.setOnClickListener {
            if (numberEdit.text.toString().isBlank()) {
                ToastUtil.showShort(mContext, "请输入二维码过期时间")
                return@setOnClickListener
            }
            val hours = numberEdit.text.toString().toIntOrNull() ?: 0
            if (hours !in 1..9) {
                ToastUtil.showShort(mContext, "最大时间不能超过9小时")
                return@setOnClickListener
            }
            selAudio()
        }

        // Playback is paused first so the old preview does not keep playing while another file is
        // chosen; the same hours checks as contentAudio follow.
        selFileClick.setOnClickListener {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.pause()
                playCheck.isChecked = false
            }
            if (numberEdit.text.toString().isBlank()) {
                ToastUtil.showShort(mContext, "请输入二维码过期时间")
                return@setOnClickListener
            }
            val hours = numberEdit.text.toString().toIntOrNull() ?: 0
            if (hours !in 1..9) {
                ToastUtil.showShort(mContext, "最大时间不能超过9小时")
                return@setOnClickListener
            }
            selAudio()
        }

        playCheck.setOnClickListener {
            // Stopping pauses and rewinds, so the prepared player can start again on the next tap.
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.pause()
                mMediaPlayer!!.seekTo(0)
            } else {
                mMediaPlayer!!.start()
            }
        }

        // Opens the help page in whatever app handles ACTION_VIEW for the URI.
        hintClick.setOnClickListener {
            val uri =
                Uri.parse("https://common.qrhelp.example/qrcode/web/fix_rate_help.html")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // Without the disclaimer tick the tap is ignored silently. Otherwise, with hours "5" and
        // an uploaded link it calls createQRCode, and with no link the toast asks for an audio
        // file.
        createClick.setOnClickListener {
            if (!exemptCheck.isChecked) return@setOnClickListener
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.pause()
            }
            if (numberEdit.text.toString().isBlank()) {
                ToastUtil.showShort(mContext, "请输入二维码过期时间")
                return@setOnClickListener
            }

            val hours = numberEdit.text.toString().toIntOrNull() ?: 0
            if (ossQrCode.isNotBlank() && hours in 1..9) {
                createQRCode()
            } else {
                ToastUtil.showShort(mContext, "请选择要生成二维码的音频")
            }
        }

        // L, M, Q and H are the four QR error correction levels, stored as a single letter in the
        // bean.
        errorClick1.setOnClickListener {
            errorStyle(errorClick1)
            qrCodeBean!!.error = "L"
        }
        errorClick2.setOnClickListener {
            errorStyle(errorClick2)
            qrCodeBean!!.error = "M"
        }
        errorClick3.setOnClickListener {
            errorStyle(errorClick3)
            qrCodeBean!!.error = "Q"
        }
        errorClick4.setOnClickListener {
            errorStyle(errorClick4)
            qrCodeBean!!.error = "H"
        }
        logoClick.setOnClickListener {
            selPic()
        }

        // Each logo-size button stores its factor in the bean (0.1, 0.5 or 1.0) and moves the
        // elevation highlight to itself.
        logoClick1.setOnClickListener {
            defRadioBtStyle(logoClick1)
            qrCodeBean!!.logoSize = 0.1f
        }
        logoClick2.setOnClickListener {
            defRadioBtStyle(logoClick2)
            qrCodeBean!!.logoSize = 0.5f
        }
        logoClick3.setOnClickListener {
            defRadioBtStyle(logoClick3)
            qrCodeBean!!.logoSize = 1.0f
        }

        // The picker opens on red whatever the current colour is; the picked colour tints the card
        // and becomes the foreground colour.
        colorClick.setOnClickListener {
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // 设置初始颜色
                .enableBrightness(true) // 启用亮度条
                .enableAlpha(true) // 启用透明度条
                .okTitle("确定") // 设置确定按钮文本
                .cancelTitle("取消") // 设置取消按钮文本
                .showIndicator(true) // 显示指示器
                .showValue(true) // 显示颜色值
                .build()
                .show(colorClick, object : ColorPickerPopup.ColorPickerObserver() {
                    override fun onColorPicked(color: Int) {
                        colorClick.setCardBackgroundColor(color)
                        qrCodeBean!!.foregroundColor = color
                    }
                })
        }

        // Same picker flow as the foreground colour, but it writes bgColor and tints bgColorClick.
        bgColorClick.setOnClickListener {
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // 设置初始颜色
                .enableBrightness(true) // 启用亮度条
                .enableAlpha(true) // 启用透明度条
                .okTitle("确定") // 设置确定按钮文本
                .cancelTitle("取消") // 设置取消按钮文本
                .showIndicator(true) // 显示指示器
                .showValue(true) // 显示颜色值
                .build()
                .show(bgColorClick, object : ColorPickerPopup.ColorPickerObserver() {
                    override fun onColorPicked(color: Int) {
                        bgColorClick.setCardBackgroundColor(color)
                        qrCodeBean!!.bgColor = color
                    }
                })
        }
    }

    /**
     * Selection is shown by elevation: all four error buttons drop to 0 and the chosen one rises
     * to 2dp.
     */
    private fun errorStyle(errorClick: RadioButton) {
        errorClick1.elevation = 0f
        errorClick2.elevation = 0f
        errorClick3.elevation = 0f
        errorClick4.elevation = 0f
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Same elevation highlighting for the three logo-size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        logoClick1.elevation = 0f
        logoClick2.elevation = 0f
        logoClick3.elevation = 0f
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Copies the link and logo path into the bean, starts QRCodeActivity with the constant 6, and
     * finishes so that Back does not return here.
     */
    private fun createQRCode() {
        if (ossQrCode.isBlank()) {
            ToastUtil.showShort(mContext, "请选择音频文件")
            return
        }
        qrCodeBean!!.content = ossQrCode
        qrCodeBean!!.logo = logo
        QRCodeActivity.startActivity(mContext, qrCodeBean!!, 6)
        finish()
    }

    /**
     * Any result other than RESULT_OK shows the "choose a file" toast. An OK result with a data
     * URI goes through the same extension check and upload as selAudio, using the URI's path for
     * the file name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                data?.data?.let { selectedFileUri ->
                    val filePath = selectedFileUri.path
                    // 现在你可以使用filePath来处理选中的音频文件
                    val file = File(filePath!!)
                    LogUtils.e("file========" + file.path)
                    contentAudio.visibility = View.GONE
                    audioLayout.visibility = View.VISIBLE
                    fileName.text = file.name
                    loadDialog!!.show()
                    // The check is a substring match on the path in the exact cases listed, so
                    // song.mp3 and SONG.WAV pass and song.Mp3 does not; a rejected file restores
                    // the picker view.
                    if (!(file.path.contains(".MP3") || file.path.contains(".WAV") || file.path.contains(
                            ".mp3"
                        ) || file.path.contains(".wav"))
                    ) {
                        loadDialog!!.dismiss()
                        contentAudio.visibility = View.VISIBLE
                        audioLayout.visibility = View.GONE
                        Toast.makeText(mContext, "目前仅支持MP3，WAV文件..", Toast.LENGTH_LONG).show()
                        return
                    }

                    // The whole file is read into memory and uploaded off the main thread under
                    // the key ORcode/, then the getBlueId value, then the file name.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val stream = mContext.contentResolver.openInputStream(selectedFileUri)
                        val objKey = "ORcode/" + MathUtils.getBlueId(mContext) + "/${file.name}"
                        // Upload failure closes the loading dialog with a message and leaves
                        // ossQrCode unchanged, so Create still asks for an audio file.
                        val uploaded = App.ossClouds.upLoading(objKey, stream!!.use { toByteArray(it) })
                        // The link lifetime is hours times 3600; for example, 9 hours gives 32400
                        // seconds.
                        if (uploaded) {
                            val time = numberEdit.text.toString().toInt()
                            val seconds = 60 * 60 * time
                            val downloadUrl =
                                App.ossClouds.obtainTemporary(objKey, seconds)
                            // The field and the player are touched only on Main, and reset clears
                            // any earlier source so setDataSource is accepted.
                            lifecycleScope.launch(Dispatchers.Main) {
                                ossQrCode = downloadUrl
                                mMediaPlayer!!.reset()
                                mMediaPlayer!!.setDataSource(ossQrCode)  // 设置要播放的音频文件路径
                                mMediaPlayer!!.prepareAsync()
                            }
                        } else lifecycleScope.launch(Dispatchers.Main) {
                            loadDialog!!.cancel()
                            ToastUtil.showShort(mContext, "上传失败，请重试")
                        }
                    }
                }
            }

            else -> ToastUtil.showShort(mContext, "请选择文件")
        }
    }

    /**
     * The whole stream is read into memory in 4096-byte chunks; the callers close the input
     * stream with use.
     */
    fun toByteArray(input: InputStream): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var length: Int
        // read returns the byte count or -1 at the end, and only the filled part of the buffer is
        // written; a 10000-byte stream is read as 4096, 4096 and 1808.
        while (input.read(buffer).also { length = it } != -1) {
            outputStream.write(buffer, 0, length)
        }
        return outputStream.toByteArray()
    }

    /**
     * Opens the gallery for one image, with cropping and compression; the cropped result becomes
     * the logo.
     */
    private fun selPic() {
        // 进入相册 以下是例子：用不到的api可以不写
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向
            .selectionMode(PictureConfig.SINGLE) // 单选
            .isSingleDirectReturn(true) //PictureConfig.SINGLE模式下是否直接返回
            .isCamera(false)// 是否显示拍照按钮 true or false
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(50)// 裁剪输出质量
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Single selection gives at most one item here; its cutPath is stored in logo and
                // shown in logoClick.
                override fun onResult(result: MutableList<LocalMedia>) {
                    result.forEach {
                        logo = it.cutPath
                        Glide.with(mContext).load(it.cutPath).into(logoClick)
                    }
                }

                // Cancelling keeps whatever logo was chosen before.
                override fun onCancel() {
                }
            })
    }

    /**
     * Same picker setup as selPic but for audio, with cropping off; the result starts the upload.
     */
    private fun selAudio() {
        // 进入相册 以下是例子：用不到的api可以不写
        PictureSelector.create(this@AudioActivity)
            .openGallery(PictureMimeType.ofAudio())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向
            .selectionMode(PictureConfig.SINGLE) // 单选
            .isSingleDirectReturn(true) //PictureConfig.SINGLE模式下是否直接返回
            .isCamera(false)// 是否显示拍照按钮 true or false
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isEnableCrop(false)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(50)// 裁剪输出质量
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // The file URI is built from the item's realPath and opened through the content
                // resolver during the upload.
                override fun onResult(result: MutableList<LocalMedia>) {
                    loadDialog!!.show()
                    result.forEach {
                        contentAudio.visibility = View.GONE
                        audioLayout.visibility = View.VISIBLE
                        val file = File(it.realPath)
                        val uri = Uri.fromFile(file)
                        loadDialog!!.show()
                        // A rejected extension closes the loading dialog and restores the picker
                        // view; return@forEach skips only this item.
                        if (!(file.path.contains(".MP3") || file.path.contains(".WAV") || file.path.contains(
                                ".mp3"
                            ) || file.path.contains(".wav"))
                        ) {
                            loadDialog!!.dismiss()
                            contentAudio.visibility = View.VISIBLE
                            audioLayout.visibility = View.GONE
                            Toast.makeText(mContext, "该文件暂不支持..", Toast.LENGTH_LONG).show()
                            return@forEach
                        }

                        // Same upload, link and prepare sequence as onActivityResult; a failure
                        // closes the dialog and leaves ossQrCode unchanged.
                        lifecycleScope.launch(Dispatchers.IO) {
                            val stream = mContext.contentResolver.openInputStream(uri)
                            val objKey = "ORcode/" + MathUtils.getBlueId(mContext) + "/${file.name}"
                            val uploaded = App.ossClouds.upLoading(objKey, stream!!.use { toByteArray(it) })
                            if (uploaded) {
                                val time = numberEdit.text.toString().toInt()
                                val seconds = 60 * 60 * time
                                val downloadUrl =
                                    App.ossClouds.obtainTemporary(objKey, seconds)
                                lifecycleScope.launch(Dispatchers.Main) {
                                    ossQrCode = downloadUrl
                                    // 重新选择文件时播放器需回到初始状态
                                    mMediaPlayer!!.reset()
                                    mMediaPlayer!!.setDataSource(ossQrCode)  // 设置要播放的音频文件路径
                                    mMediaPlayer!!.prepareAsync()
                                }
                            } else lifecycleScope.launch(Dispatchers.Main) {
                                loadDialog!!.cancel()
                                ToastUtil.showShort(mContext, "上传失败，请重试")
                            }
                        }

                    }
                }

                // Backing out of the picker only shows a toast; any earlier upload and link stay
                // in place.
                override fun onCancel() {
                    ToastUtil.showShort(mContext, "请选择文件")
                }
            })
    }

    /**
     * Stop comes before release, and the player must not be used after release.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
    }
}
