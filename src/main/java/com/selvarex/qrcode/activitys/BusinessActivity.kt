/*
 * Collects business-card details and QR styling choices, then passes them to QRCodeActivity as a
 * vCard. onBaseCreate runs initView, which builds the terms dialog, makes the terms text clickable
 * and creates a QRCodeBean with default styling. It then runs initClick, which wires every
 * control. The click handlers for error level, logo size, colors and the picked image write
 * straight into the shared qrcodeBean or the logo field. The create button does nothing until the
 * terms checkbox is ticked; createQRCode then validates the input, builds the vCard and closes
 * this screen after starting QRCodeActivity.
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

import top.defaults.colorpicker.ColorPickerPopup

class BusinessActivity : BaseActivity() {
    /**
     * Holds the crop path of the image chosen in selPic; createQRCode copies it into the bean.
     */
    private var logo = ""
    /**
     * Created in initView and changed in place by the click handlers, so it always holds the
     * latest choices when createQRCode sends it on.
     */
    lateinit var qrcodeBean: QRCodeBean

    override fun getLayoutId(): Int {
        return R.layout.act_business_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, BusinessActivity::class.java))
        }
    }

    private lateinit var dialog: Dialog

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        // The terms dialog is built once and reused; its affClick button only cancels it, so it
        // can be shown again from the span.
        dialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_log_layout, Gravity.CENTER)
        dialog.findViewById<TextView>(R.id.affClick).setOnClickListener {
            dialog.cancel()
        }
        val builder = SpannableStringBuilder("我同意免责条款")
        // The span covers characters 3 to 7, the last four of the seven, so only the terms wording
        // opens the dialog.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog.show()
            }
        }, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        findViewById<TextView>(R.id.exemptClick).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.exemptClick).text = builder
        // These defaults match the first error button (L) and the first logo button (0.1), black
        // on white, so a user who changes nothing still gets a complete bean.
        qrcodeBean = QRCodeBean()
        qrcodeBean.foregroundColor = Color.BLACK
        qrcodeBean.bgColor = Color.WHITE
        qrcodeBean.error = "L"
        qrcodeBean.logoSize = 0.1f
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.hintClick).setOnClickListener {
            val uri = Uri.parse("https://qrcode-help.example/qrcode/web/fix_rate_help.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        findViewById<TextView>(R.id.createClick).setOnClickListener {
            // With the box unticked the tap is ignored with no message.
            if (!findViewById<CheckBox>(R.id.exemptCheck).isChecked) {
                return@setOnClickListener
            }
            createQRCode()
        }
        // Each error button restyles the group and stores its letter; L, M, Q and H run from the
        // lowest to the highest QR error-correction level.
        findViewById<RadioButton>(R.id.errorClick1).setOnClickListener {
            errorStyle(findViewById(R.id.errorClick1))
            qrcodeBean.error = "L"
        }
        findViewById<RadioButton>(R.id.errorClick2).setOnClickListener {
            errorStyle(findViewById(R.id.errorClick2))
            qrcodeBean.error = "M"
        }
        findViewById<RadioButton>(R.id.errorClick3).setOnClickListener {
            errorStyle(findViewById(R.id.errorClick3))
            qrcodeBean.error = "Q"
        }
        findViewById<RadioButton>(R.id.errorClick4).setOnClickListener {
            errorStyle(findViewById(R.id.errorClick4))
            qrcodeBean.error = "H"
        }
        findViewById<ImageView>(R.id.logoClick).setOnClickListener {
            selPic()
        }
        // Logo size is stored as a fraction: 0.1, 0.5 or 1 for the three buttons.
        findViewById<RadioButton>(R.id.logoClick1).setOnClickListener {
            defRadioBtStyle(findViewById(R.id.logoClick1))
            qrcodeBean.logoSize = 0.1f
        }
        findViewById<RadioButton>(R.id.logoClick2).setOnClickListener {
            defRadioBtStyle(findViewById(R.id.logoClick2))
            qrcodeBean.logoSize = 0.5f
        }
        findViewById<RadioButton>(R.id.logoClick3).setOnClickListener {
            defRadioBtStyle(findViewById(R.id.logoClick3))
            qrcodeBean.logoSize = 1f
        }

        findViewById<CardView>(R.id.colorClick).setOnClickListener {
            // The popup always opens at red, not at the current foreground color; a picked color
            // both repaints the card and goes into the bean.
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(true)
                .build()
                .show(findViewById(R.id.colorClick), object : ColorPickerPopup.ColorPickerObserver() {
                    fun onColor(color: Int, fromUser: Boolean) {}
                    override fun onColorPicked(color: Int) {
                        findViewById<CardView>(R.id.colorClick).setCardBackgroundColor(color)
                        qrcodeBean.foregroundColor = color
                    }
                })

        }
        findViewById<CardView>(R.id.bgColorClick).setOnClickListener {
            // Same picker as above, but it writes the background color.
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(true)
                .build()
                .show(findViewById(R.id.bgColorClick), object : ColorPickerPopup.ColorPickerObserver() {
                    fun onColor(color: Int, fromUser: Boolean) {}
                    override fun onColorPicked(color: Int) {
                        findViewById<CardView>(R.id.bgColorClick).setCardBackgroundColor(color)
                        qrcodeBean.bgColor = color
                    }
                })

        }
    }

    /** 纠错容量选中的方法 */
    private fun errorStyle(errorClick: RadioButton) {
        // Clears elevation on all four error buttons, then raises the chosen one by 2 dp, so only
        // one looks selected at a time.
        findViewById<RadioButton>(R.id.errorClick1).elevation = 0f
        findViewById<RadioButton>(R.id.errorClick2).elevation = 0f
        findViewById<RadioButton>(R.id.errorClick3).elevation = 0f
        findViewById<RadioButton>(R.id.errorClick4).elevation = 0f
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    private fun defRadioBtStyle(logoClick: RadioButton) {
        // Same single-selection styling for the three logo-size buttons.
        findViewById<RadioButton>(R.id.logoClick1).elevation = 0f
        findViewById<RadioButton>(R.id.logoClick2).elevation = 0f
        findViewById<RadioButton>(R.id.logoClick3).elevation = 0f
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    private fun selPic() {
        // Opens the gallery for one image, with cropping and compression on and no camera button,
        // and returns at once after a single pick.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true) // 是否使用微信图片选择风格
            .maxSelectNum(1) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //相册Activity方向
            .selectionMode(PictureConfig.SINGLE) //单或多选
            .isSingleDirectReturn(true)// 单选模式下是否直接返回
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .isEnableCrop(true) // 是否裁剪
            .isCompress(true) // 是否压缩
            .synOrAsy(true) // 同步true或异步false 压缩
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 是否圆形裁剪
            .cutOutQuality(50) // 裁剪输出质量
            .minimumCompressSize(100)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    // maxSelectNum is 1, so the loop runs once; if more came back, the last crop
                    // path would win. The cropped image is also shown in the logoClick view.
                    for (resItem in result) {
                        logo = resItem.cutPath
                        Glide.with(mContext)
                            .load(resItem.cutPath)
                            .into(findViewById(R.id.logoClick))
                    }
                }

                // Cancelling keeps any logo chosen earlier.
                override fun onCancel() {}
            })
    }

    private fun createQRCode() {
        val name = findViewById<EditText>(R.id.nameEdit).text.toString()
        val phone = findViewById<EditText>(R.id.phoneEdit).text.toString()
        val position = findViewById<EditText>(R.id.positionEdit).text.toString()
        val firm = findViewById<EditText>(R.id.firmEdit).text.toString()
        val email = findViewById<EditText>(R.id.emailEdit).text.toString()

        // Only name and phone are required; position, company and email may be blank.
        if (name.isNullOrBlank()) {
            ToastUtil.showShort(mContext, "请输入姓名")
            return
        }
        if (phone.isNullOrBlank()) {
            ToastUtil.showShort(mContext, "请输入手机号")
            return
        }
        // For name "Li" and phone "123" with the other fields empty, this builds
        // "BEGIN:VCARD\nVERSION:3.0\nN:;Li\nTEL:123\nEMAIL:\nORG:\nTITLE:\nEND:VCARD". The name
        // goes after the semicolon, into the given-name part of N.
        var strCode = "BEGIN:VCARD\nVERSION:3.0\n"
        strCode += "N:;${name}\nTEL:${phone}\nEMAIL:${email}\nORG:${firm}\nTITLE:${position}\nEND:VCARD"
        qrcodeBean.content = strCode

        // Copies the chosen crop path into the bean before it is handed on.
        logo?.let {
            qrcodeBean.logo = logo
        }
        // This screen is finished right after the launch, so pressing back from QRCodeActivity
        // skips the form.
        QRCodeActivity.startActivity(mContext, qrcodeBean, 8)
        finish()
    }


}
