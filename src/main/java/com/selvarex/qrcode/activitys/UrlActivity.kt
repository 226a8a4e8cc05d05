/*
 * Collects a web address and QR styling choices, then hands them to the QR display screen.
 * initView builds one QRCodeBean with defaults (black on white, level L, logo size 0.1) and wires
 * a clickable disclaimer span to a popup. The listeners set up in initClick then change that same
 * bean as the user picks colours, error level, logo size and a cropped logo image. Create copies
 * the typed text and logo into the bean, passes it to QRCodeActivity with 3, and closes this
 * screen. onBaseCreate runs initView before initClick because every listener writes to the bean
 * that initView creates.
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
import kotlinx.android.synthetic.main.act_url_layout.*

import top.defaults.colorpicker.ColorPickerPopup

/**
 * 网址
 */
class UrlActivity : BaseActivity() {

    /**
     * One settings object shared by every listener; it is created in initView, so no handler may
     * run before that.
     */
    private lateinit var qrcodeBean: QRCodeBean
    /**
     * Disclaimer popup, built once and reused: the span opens it and its affClick button cancels
     * it.
     */
    private lateinit var dialog: Dialog
    /**
     * Crop path of the chosen logo image; it stays empty until the picker returns a result.
     */
    private var logo = ""

    companion object {

        /**
         * Starts this screen from any Context with no extras, so each launch begins from the
         * defaults set in initView.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UrlActivity::class.java))
        }

    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        // The popup must exist before the span below is built, since the span's click handler
        // calls dialog.show().
        dialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_log_layout, Gravity.CENTER)
        dialog.findViewById<TextView>(R.id.affClick).setOnClickListener {
            dialog.cancel()
        }
        val builder = SpannableStringBuilder()
        builder.append("我同意免责条款")
        // The span covers indices 3 up to 7 of the seven-character text, which are its last four
        // characters, so only the clause title is tappable.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog.show()
            }
        }, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span is drawn but
        // never receives clicks.
        exemptClick.movementMethod = LinkMovementMethod.getInstance()
        exemptClick.text = builder
        qrcodeBean = QRCodeBean()
        qrcodeBean.foregroundColor = Color.BLACK
        qrcodeBean.bgColor = Color.WHITE
        // These defaults match the first choice in each group: level L belongs to errorClick1 and
        // 0.1 belongs to logoClick1.
        qrcodeBean.error = "L"
        qrcodeBean.logoSize = 0.1f
    }

    private fun initClick() {
        backClick.setOnClickListener {
            finish()
        }
        hintClick.setOnClickListener {
            val uri = Uri.parse("https://help.example/qrcode/web/fix_rate_help.html")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        hintClick1.setOnClickListener {
            val ext = contentEt.text.toString()

            contentEt.setText("http://" + ext)
        }
        hintClick3.setOnClickListener {
            val ext = contentEt.text.toString()

            contentEt.setText("www." + ext)
        }
        hintClick4.setOnClickListener {
            val ext = contentEt.text.toString()

            contentEt.setText(ext + ".com")
        }
        hintClick5.setOnClickListener {
            val ext = contentEt.text.toString()

            contentEt.setText(ext + ".cn")
        }
        colorClick.setOnClickListener {
            // The picked colour both tints the card as a preview and is stored in the bean; with
            // the alpha slider enabled, the stored int can carry transparency.
            ColorPickerPopup.Builder(this)
                    .initialColor(Color.RED) // Set initial color
                    .enableBrightness(true) // Enable brightness slider or not
                    .enableAlpha(true) // Enable alpha slider or not
                    .okTitle("确定")
                    .cancelTitle("取消")
                    .showIndicator(true)
                    .showValue(true)
                    .build()
                    .show(colorClick, object : ColorPickerPopup.ColorPickerObserver() {
                        override fun onColorPicked(color: Int) {
                            colorClick.setCardBackgroundColor(color)
                            qrcodeBean.foregroundColor = color
                        }
                    })
        }
        bgColorClick.setOnClickListener {
            ColorPickerPopup.Builder(this)
                    .initialColor(Color.RED) // Set initial color
                    .enableBrightness(true) // Enable brightness slider or not
                    .enableAlpha(true) // Enable alpha slider or not
                    .okTitle("确定")
                    .cancelTitle("取消")
                    .showIndicator(true)
                    .showValue(true)
                    .build()
                    .show(bgColorClick, object : ColorPickerPopup.ColorPickerObserver() {
                        override fun onColorPicked(color: Int) {
                            bgColorClick.setCardBackgroundColor(color)
                            qrcodeBean.bgColor = color
                        }
                    })
        }
        logoClick.setOnClickListener {
            selPic()
        }
        // The letters are the QR error-correction levels, from L (lowest) to H (highest);
        // errorStyle raises the tapped button so it looks selected.
        errorClick1.setOnClickListener {
            errorStyle(errorClick1)
            qrcodeBean.error = "L"
        }
        errorClick2.setOnClickListener {
            errorStyle(errorClick2)
            qrcodeBean.error = "M"
        }
        errorClick3.setOnClickListener {
            errorStyle(errorClick3)
            qrcodeBean.error = "Q"
        }
        errorClick4.setOnClickListener {
            errorStyle(errorClick4)
            qrcodeBean.error = "H"
        }
        // The logo size is stored as a fraction, 0.1, 0.5 or 1, and defRadioBtStyle marks the
        // chosen button.
        logoClick1.setOnClickListener {
            defRadioBtStyle(logoClick1)
            qrcodeBean.logoSize = 0.1f
        }
        logoClick2.setOnClickListener {
            defRadioBtStyle(logoClick2)
            qrcodeBean.logoSize = 0.5f
        }
        logoClick3.setOnClickListener {
            defRadioBtStyle(logoClick3)
            qrcodeBean.logoSize = 1f
        }
        createClick.setOnClickListener {

            // If the disclaimer box is unchecked, the tap is ignored and no message is shown.
            if (!exemptCheck.isChecked) {
                return@setOnClickListener
            }
            createQRCode()
        }
    }


    /**
     * Sets elevation to zero on all four level buttons, then raises only the given one by 2 dp, so
     * exactly one looks selected.
     */
    private fun errorStyle(errorClick: RadioButton) {
        errorClick1.elevation = 0f
        errorClick2.elevation = 0f
        errorClick3.elevation = 0f
        errorClick4.elevation = 0f
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Works the same way as errorStyle, for the three logo-size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        logoClick1.elevation = 0f
        logoClick2.elevation = 0f
        logoClick3.elevation = 0f
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Opens the gallery for exactly one image, which is cropped and compressed before it is
     * returned; with single direct return, choosing an image ends the picker at once.
     */
    private fun selPic() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .isWeChatStyle(true) // 是否开启微信图片选择风格
                .maxSelectNum(1) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4) // 每行显示个数
                .isReturnEmpty(false) // 未选择图片时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 设置方向 0-横向，1-竖向
                .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
                .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .isCamera(false) // 是否显示摄像头
                .isZoomAnim(true) // 启用动画效果
                .isEnableCrop(true) // 是否裁剪
                .isCompress(true) // 是否压缩
                .synOrAsy(true) // 同步true或异步false 压缩
                .freeStyleCropEnabled(true) //裁剪框可拖动
                .circleDimmedLayer(false) // 是否圆形裁剪
                .cutOutQuality(50) // 裁剪输出质量
                .minimumCompressSize(100)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>) {
                        // With one image allowed, the loop runs at most once; the crop path
                        // becomes the logo and is previewed in logoClick. Cancelling leaves any
                        // earlier logo in place.
                        for (media in result) {
                            logo = media.cutPath
                            Glide.with(mContext).load(media.cutPath).into(logoClick)
                        }
                    }

                    override fun onCancel() {}
                })

    }

    private fun createQRCode() {
        // Blank or whitespace-only input stops here with a toast, and the bean is left unchanged.
        val content = contentEt.text
        if (content.isNullOrBlank()) {
            ToastUtil.showShort(mContext, "请输入内容...")
            return
        }
        qrcodeBean.content = content.toString()
        if (logo != null) {
            qrcodeBean.logo = logo
        }
        // The bean carries the latest choices from every listener; the screen then finishes, so
        // going back skips this form.
        QRCodeActivity.startActivity(mContext, qrcodeBean, 3)
        finish()
    }

    /**
     * This screen makes no network calls, so it supplies no Api.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * This layout provides the synthetic views (contentEt, the buttons) used throughout the class.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_url_layout
    }


}
