/*
 * Lets the user pick and crop an image, uploads its bytes to cloud storage, gets a temporary link
 * that expires after a user-given number of hours, and opens QRCodeActivity to encode that link.
 * Click handlers share the fields imagePath, logo and qrcodeBean: the pickers fill the two paths,
 * the radio buttons and color pickers fill qrcodeBean, and createQRCode reads them all. An image
 * must be picked, the disclaimer box checked and the hours field must hold 1 to 9 before the
 * upload starts. The upload runs on an IO coroutine, and every UI step after it runs back on the
 * main thread.
 */
package com.selvarex.qrcode.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.cardview.widget.CardView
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
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.defaults.colorpicker.ColorPickerPopup

class ImageActivity : BaseActivity() {

    /**
     * Disclaimer popup, opened by the clickable span built in initView and closed by its affClick
     * button.
     */
    private lateinit var dialog: Dialog

    /**
     * Collects every option chosen on this screen, then gets the temporary link as content and is
     * passed whole to QRCodeActivity.
     */
    lateinit var qrcodeBean: QRCodeBean

    /**
     * Cropped path of the chosen logo, or empty if none was picked; createQRCode copies it into
     * qrcodeBean.logo.
     */
    private var logo = ""
    private var imagePath = ""

    /**
     * Shown for the whole upload and cancelled on the main thread in both the success and failure
     * branches.
     */
    lateinit var loadDialog: Dialog //流程中dialog

    /**
     * initView must run first, because the handlers set up in initClick read the lateinit dialog,
     * loadDialog and qrcodeBean.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }


    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()

        dialog = PopUpDialog.btmWrapLog(
            mContext,
            R.layout.popup_log_layout,
            Gravity.CENTER
        )

        dialog.findViewById<TextView>(R.id.affClick).setOnClickListener {
            dialog.cancel()
        }
        //生成二维码dialog加载页
        loadDialog = PopUpDialog.btmMatchLog(
            mContext,
            R.layout.popup_load,
            Gravity.CENTER
        )
        val builder = SpannableStringBuilder().apply {
            append("我同意免责条款")
        }
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog.show()
            }

        }
        // The span covers characters 3 to 6 (end index 7 is exclusive), the last four of the
        // seven, so only that part opens the disclaimer.
        builder.setSpan(clickableSpan, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        findViewById<TextView>(R.id.exemptClick).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.exemptClick).text = builder

        // Starts as black on white; error level and logo size stay at QRCodeBean's own values
        // until a radio button is tapped.
        qrcodeBean = QRCodeBean().apply {
            foregroundColor = Color.BLACK
            bgColor = Color.WHITE
        }
    }

    /**
     * This screen makes no Api instance.
     */
    override fun onApiCreate(): Api? = null

    private fun initClick() {

        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }

        // Asks for the hours before opening the picker: a blank field gives one toast, and
        // anything outside 1 to 9 gives another, e.g. "12" is refused while "3" opens the gallery.
        findViewById<ImageView>(R.id.contentImg).setOnClickListener {
            val content: String = findViewById<EditText>(R.id.numberEdit).text.toString()
            if (content.isNullOrBlank()) {
                ToastUtil.showShort(mContext, "请输入二维码过期时间")
                return@setOnClickListener
            }
            // Text that is not a number becomes 0 here and so falls outside 1..9.
            val number = findViewById<EditText>(R.id.numberEdit).text.toString().toIntOrNull() ?: 0
            if (number in 1..9) {
                selQrCodeImg()
            } else ToastUtil.showShort(mContext, "最大时间不能超过9小时")
        }
        findViewById<ImageView>(R.id.logoClick).setOnClickListener {
            selLogoImg()
        }

        findViewById<ImageView>(R.id.hintClick).setOnClickListener {
            val uri = Uri.parse("https://qrhelp.example/qrcode/web/fix_rate_help.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        //生成二维码
        findViewById<TextView>(R.id.createClick).setOnClickListener {

            // With the disclaimer box unchecked the tap is ignored and no message is shown.
            if (!findViewById<CheckBox>(R.id.exemptCheck).isChecked) {
                return@setOnClickListener
            }
            if (imagePath.isNullOrBlank()) ToastUtil.showShort(mContext, "请选择要生成二维码的图片")
            else {
                // The hours are checked again because the field can change after the image was
                // picked.
                val number = findViewById<EditText>(R.id.numberEdit).text.toString().toIntOrNull() ?: 0
                if (number in 1..9) {
                    createQRCode()
                } else ToastUtil.showShort(mContext, "最大时间不能超过9小时")

            }
        }

        //容错率
        findViewById<RadioButton>(R.id.errorClick1).setOnClickListener {
            // L, M, Q and H are the standard QR error-correction levels, from lowest to highest.
            errorStyle(findViewById<RadioButton>(R.id.errorClick1))
            qrcodeBean.error = "L"
        }
        findViewById<RadioButton>(R.id.errorClick2).setOnClickListener {
            errorStyle(findViewById<RadioButton>(R.id.errorClick2))
            qrcodeBean.error = "M"
        }
        findViewById<RadioButton>(R.id.errorClick3).setOnClickListener {
            errorStyle(findViewById<RadioButton>(R.id.errorClick3))
            qrcodeBean.error = "Q"
        }
        findViewById<RadioButton>(R.id.errorClick4).setOnClickListener {
            errorStyle(findViewById<RadioButton>(R.id.errorClick4))
            qrcodeBean.error = "H"
        }

        //logo大小
        findViewById<RadioButton>(R.id.logoClick1).setOnClickListener {
            // The three logo sizes are stored as fractions 0.1, 0.5 and 1.0.
            defRadioBtStyle(findViewById<RadioButton>(R.id.logoClick1))
            qrcodeBean.logoSize = 0.1f
        }
        findViewById<RadioButton>(R.id.logoClick2).setOnClickListener {
            defRadioBtStyle(findViewById<RadioButton>(R.id.logoClick2))
            qrcodeBean.logoSize = 0.5f
        }
        findViewById<RadioButton>(R.id.logoClick3).setOnClickListener {
            defRadioBtStyle(findViewById<RadioButton>(R.id.logoClick3))
            qrcodeBean.logoSize = 1.0f
        }

        //前景色
        findViewById<CardView>(R.id.colorClick).setOnClickListener {
            // The picker always opens at red, whatever color was picked before; a picked color
            // tints the card and is stored as the foreground.
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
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
                            qrcodeBean.foregroundColor = color
                        }
                    }
                )
        }

        //背景色
        findViewById<CardView>(R.id.bgColorClick).setOnClickListener {
            // Same flow as the foreground picker, but it sets the background color.
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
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
                            qrcodeBean.bgColor = color
                        }
                    }
                )
        }


    }

    /**
     * Opens the gallery for one image, crops and compresses it, and keeps the cropped file as the
     * logo.
     */
    private fun selLogoImg() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(90)// 裁剪输出质量 默认100
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    // Each item overwrites logo, so if the list held more than one, the last would
                    // win.
                    result.forEach {
                        logo = it.cutPath
                        Glide.with(mContext).load(it.cutPath)
                            .into(findViewById<ImageView>(R.id.logoClick))
                    }
                }

                // Cancelling keeps any logo chosen earlier.
                override fun onCancel() {
                }

            })
    }

    /**
     * 依次修改容错率的style
     */
    private fun errorStyle(errorClick: RadioButton) {
        // All four buttons drop to zero elevation, then the tapped one is raised by 2 dp, so only
        // one looks selected.
        findViewById<RadioButton>(R.id.errorClick1).elevation = 0f
        findViewById<RadioButton>(R.id.errorClick2).elevation = 0f
        findViewById<RadioButton>(R.id.errorClick3).elevation = 0f
        findViewById<RadioButton>(R.id.errorClick4).elevation = 0f
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Same highlight scheme as errorStyle, applied to the three logo-size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        findViewById<RadioButton>(R.id.logoClick1).elevation = 0f
        findViewById<RadioButton>(R.id.logoClick2).elevation = 0f
        findViewById<RadioButton>(R.id.logoClick3).elevation = 0f
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Uploads the picked image, asks for a temporary link to it and hands qrcodeBean on to
     * QRCodeActivity.
     */
    private fun createQRCode() {

        if (imagePath.isNullOrBlank()) {
            ToastUtil.showShort(mContext, "请选择图片")
            return
        }

        // Copies the logo path across, which is the empty string when no logo was picked.
        if (logo != null) qrcodeBean.logo = logo

        // imagePath holds the cropped image's file path from selQrCodeImg, and fromFile turns it
        // into a file-scheme Uri that contentResolver can open.
        val file = File(imagePath)

        val uri = Uri.fromFile(file)
        // Storage key built from a per-device id and the file name, e.g. /x/abc.jpg becomes
        // "ORcode/<id>/abc.jpg"; the same key is used for the upload and for the link.
        val imageName = "ORcode/" + MathUtils.getBlueId(mContext) + "/" + file.name

        loadDialog.show()
        // File reading and the upload run on the IO dispatcher, off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            //获取图片流
            val inputStream = mContext.contentResolver.openInputStream(uri)
            //读取文件并上传至服务器
            if (App.ossClouds.upLoading(imageName, inputStream!!.use { toByteArray(it) })) {
                //存储时长（时）
                val expireTime =
                    findViewById<EditText>(R.id.numberEdit).text.toString().toInt() * 60 * 60
                // The hours are turned into seconds, e.g. 3 hours gives 3 * 60 * 60 = 10800.
                val tempUrl = App.ossClouds.obtainTemporary(imageName, expireTime)
                // Dialogs and activity starts must run on the main thread, so the coroutine
                // switches back there.
                lifecycleScope.launch(Dispatchers.Main) {
                    loadDialog.cancel()
                    qrcodeBean.content = tempUrl

                    QRCodeActivity.startActivity(
                        mContext,
                        qrcodeBean,
                        2
                    )
                    // Closes this screen after handing off, so going back does not return to it.
                    finish()
                }
            } else lifecycleScope.launch(Dispatchers.Main) {
                // On a failed upload the dialog closes and the user stays here to retry.
                loadDialog.cancel()
                ToastUtil.showShort(mContext, "上传失败，请重试")
            }
        }
    }

    /**
     * Copies the stream into memory in 4096-byte chunks (1024 shl 2) until read returns -1; it
     * does not close the stream, which the caller's use block does.
     */
    @Throws(IOException::class)
    fun toByteArray(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(1024 shl 2)
        var n = 0
        // also stores the byte count in n before the -1 check, so write gets the real length of
        // each chunk.
        while (-1 != input.read(buffer).also { n = it }) {
            output.write(buffer, 0, n)
        }
        return output.toByteArray()
    }

    /**
     * Same picker setup as selLogoImg, but the cropped result becomes the image to upload.
     */
    private fun selQrCodeImg() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(90)// 裁剪输出质量 默认100
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    result.forEach {
                        // This path is the one createQRCode later uploads, and an empty value
                        // means no image has been picked yet.
                        imagePath = it.cutPath
                        Glide.with(mContext).load(it.cutPath)
                            .into(findViewById<ImageView>(R.id.contentImg))
                    }
                }

                // Cancelling keeps any image picked earlier.
                override fun onCancel() {
                }

            })
    }


    override fun getLayoutId(): Int = R.layout.act_image_layout

    companion object {
        /**
         * Starts this screen with no extras, since all its state is built inside.
         */
        fun startActivity(mContext: Context) {
            mContext.startActivity(Intent(mContext, ImageActivity::class.java))
        }
    }
}
