/*
 * Collects text and styling options for a QR code and passes them to QRCodeActivity. onBaseCreate
 * sets up the status bar, then initView builds the disclaimer dialog, the clickable consent text
 * and a QRCodeBean with default settings, and initClick wires every control. The option handlers
 * all write into that single shared qrcodeBean, so initView has to run before any handler fires.
 * The gallery picker stores a cropped image path in logo. createQRCode copies the content and logo
 * into the bean only after the disclaimer box is ticked and the text is not blank.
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
import android.widget.RadioButton
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.GlideEngine
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.beans.QRCodeBean
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.UIUtils
import com.selvarex.qrcode.utils.dialog.PopUpDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import kotlinx.android.synthetic.main.act_text_layout.*

import top.defaults.colorpicker.ColorPickerPopup

class TextActivity : BaseActivity() {
    companion object {
        /**
         * Launches this screen with no extras; all of its state is built fresh in initView.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, TextActivity::class.java))
        }
    }

    /**
     * Disclaimer popup, created once in initView and reopened by the consent link; its affClick
     * button cancels it.
     */
    private var dialog: Dialog? = null
    /**
     * Holds every option chosen on this screen; it is null only until initView assigns it, which
     * is why the handlers use !!.
     */
    var qrcodeBean: QRCodeBean? = null
    /**
     * Cropped path of the picked logo; empty means no image was chosen, and createQRCode then
     * leaves the bean's logo untouched.
     */
    private var logo: String = ""
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initView()
        initClick()
    }

    private fun initView() {
        dialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_log_layout, Gravity.CENTER)
        dialog!!.findViewById<TextView>(R.id.affClick).setOnClickListener {
            dialog!!.cancel()
        }

        val builder = SpannableStringBuilder()
        builder.append("我同意免责条款")
        val disagreeClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog!!.show()
            }

        }
        // Indices 3 to 7, end exclusive, cover the last four characters of the seven-character
        // text, so only that phrase opens the dialog and the leading words do not.
        builder.setSpan(disagreeClickSpan, 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        exemptClick.movementMethod = LinkMovementMethod.getInstance()
        exemptClick.text = builder

        // Defaults are black on white, level L and logo ratio 0.1, the same values the errorClick1
        // and logoClick1 handlers set.
        qrcodeBean = QRCodeBean()
        qrcodeBean!!.foregroundColor = Color.BLACK
        qrcodeBean!!.bgColor = Color.WHITE
        qrcodeBean!!.error = "L"
        qrcodeBean!!.logoSize = 0.1f
        qrcodeBean!!.time = 1
    }

    private fun initClick() {
        backClick.setOnClickListener {
            finish()
        }
        hintClick.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://docs.example/qrcode/web/fix_rate_help.html")
            )
            startActivity(intent)
        }
        createClick.setOnClickListener {
            if(!exemptCheck.isChecked){//判断是否同意了免责声明
                ToastUtil.showShort(mContext,"请阅读并同意免责声明")
                return@setOnClickListener
            }
            createQRCode()
        }
        logoClick.setOnClickListener {
            selPic()
        }
        // The four buttons map to the QR error-correction levels L, M, Q and H, from least to most
        // redundancy; errorStyle only moves the highlight, while the bean field holds the actual
        // choice.
        errorClick1.setOnClickListener {
            errorStyle(errorClick1)
            qrcodeBean!!.error = "L"
        }
        errorClick2.setOnClickListener {
            errorStyle(errorClick2)
            qrcodeBean!!.error = "M"
        }
        errorClick3.setOnClickListener {
            errorStyle(errorClick3)
            qrcodeBean!!.error = "Q"
        }
        errorClick4.setOnClickListener {
            errorStyle(errorClick4)
            qrcodeBean!!.error = "H"
        }
        // Logo size buttons store a ratio of 0.1, 0.5 or 1.0 in the bean.
        logoClick1.setOnClickListener {
            defRadioBtStyle(logoClick1)
            qrcodeBean!!.logoSize = 0.1f
        }
        logoClick2.setOnClickListener {
            defRadioBtStyle(logoClick2)
            qrcodeBean!!.logoSize = 0.5f
        }
        logoClick3.setOnClickListener {
            defRadioBtStyle(logoClick3)
            qrcodeBean!!.logoSize = 1.0f
        }
        // Picks the foreground colour; the popup always opens at red whatever the current value
        // is, and only onColorPicked updates the card swatch and the bean.
        colorClick.setOnClickListener {
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(true)
                .build().also {
                    it.show(colorClick, object : ColorPickerPopup.ColorPickerObserver() {
                        override fun onColorPicked(color: Int) {
                            colorClick.setCardBackgroundColor(color)
                            qrcodeBean!!.foregroundColor = color
                        }

                        fun onColor(color: Int, fromUser: Boolean) {

                        }
                    })
                }
        }

        // Same picker flow as colorClick, but the chosen colour becomes the background.
        bgColorClick.setOnClickListener {
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(true)
                .build().also {
                    it.show(bgColorClick, object : ColorPickerPopup.ColorPickerObserver() {
                        override fun onColorPicked(color: Int) {
                            bgColorClick.setCardBackgroundColor(color)
                            qrcodeBean!!.bgColor = color
                        }

                        fun onColor(color: Int, fromUser: Boolean) {

                        }
                    })
                }
        }

    }

    /**
     * Marks the chosen level by elevation: all four buttons drop to 0 first, so exactly one button
     * is raised by 2 dp after each tap.
     */
    private fun errorStyle(errorClick: RadioButton) {
        errorClick1.elevation = 0f
        errorClick2.elevation = 0f
        errorClick3.elevation = 0f
        errorClick4.elevation = 0f

        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Same single-highlight rule for the three logo size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        logoClick1.elevation = 0f
        logoClick2.elevation = 0f
        logoClick3.elevation = 0f

        logoClick.elevation = UIUtils.dp2Px(2)
    }

    private fun createQRCode() {
        // contentEt.text can be null, hence the explicit null check before isBlank; input made
        // only of whitespace is rejected too.
        val content = contentEt.text
        if (content == null || content.isBlank()) {
            ToastUtil.showShort(mContext, "请输入内容...")
            return
        }
        qrcodeBean!!.content = content.toString()
        // A blank path is skipped, so a bean with no picked image keeps whatever logo value it
        // already had.
        if (logo.isNotBlank()) {
            qrcodeBean!!.logo = logo
        }
        // This screen finishes after the launch, so Back from the QR view does not return here.
        QRCodeActivity.startActivity(mContext, qrcodeBean!!, 1)
        finish()
    }

    /**
     * Opens a single-image gallery picker with free-style cropping and compression; the result
     * arrives later through the listener's onResult.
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
                override fun onResult(result: MutableList<LocalMedia>) {
                    for (media in result) {
                        // Uses cutPath because cropping is enabled; with maxSelectNum 1 the loop
                        // runs at most once, and any later item would overwrite earlier ones.
                        logo = media.cutPath
                        // Shows the picked image inside the logo button itself as a preview.
                        Glide.with(mContext).load(media.cutPath).into(logoClick)
                    }
                }

                // Cancelling keeps any logo that was chosen before.
                override fun onCancel() {
                }
            })

    }

    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * Supplies the layout whose views the synthetic imports expose, such as contentEt and
     * exemptCheck.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_text_layout
    }
}
