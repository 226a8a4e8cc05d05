/*
 * Collects a phone number and message for an SMS QR code, plus style options, into one QRCodeBean
 * that is handed to QRCodeActivity. onBaseCreate runs initView, which builds the disclaimer dialog
 * and seeds the bean with defaults, and then initClick, whose handlers each overwrite one bean
 * field (error letter, logo size or a colour) and update the matching control. The chosen logo
 * path is held separately in logo until createQRCode copies it in. createQRCode runs only when the
 * disclaimer box is checked and both text fields hold non-blank text, and it closes this screen
 * after launching the next one.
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

import kotlinx.android.synthetic.main.act_sms_layout.*

import top.defaults.colorpicker.ColorPickerPopup

//短信二维码
class SMSActivity : BaseActivity() {
    /**
     * Plain explicit-intent launcher with no extras, so every visit starts from initView's
     * defaults.
     */
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SMSActivity::class.java))
        }
    }

    /**
     * Shared by every click handler; it is lateinit, so it must be assigned in initView before any
     * handler reads it.
     */
    lateinit var qrcodeBean: QRCodeBean
    /**
     * Cropped image path from selPic; it stays empty until a crop result arrives, and only the
     * latest result is kept.
     */
    private var logo: String = ""
    /**
     * Built once in initView and reused; the span shows this same instance and affClick cancels
     * it.
     */
    private var dialog: Dialog? = null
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

        val style = SpannableStringBuilder()
        style.append("我同意免责条款")
        // Offsets 3 to 7 cover the last four characters of the seven-character text, so only that
        // part is tappable and opens the dialog.
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog!!.show()
            }
        }, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        exemptClick.movementMethod = LinkMovementMethod.getInstance()
        exemptClick.text = style

        // These defaults match what errorClick1 and logoClick1 set, so generating without touching
        // those options yields "L" and 0.1f.
        qrcodeBean = QRCodeBean()
        qrcodeBean.foregroundColor = Color.BLACK
        qrcodeBean.bgColor = Color.WHITE
        qrcodeBean.error = "L"
        qrcodeBean.logoSize = 0.1f
    }

    private fun initClick() {
        backClick.setOnClickListener {
            finish()
        }
        hintClick.setOnClickListener {
            val uri = Uri.parse("https://docs.example/qrcode/web/fix_rate_help.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        createClick.setOnClickListener {
            // If the box is unchecked, the button does nothing and shows no message.
            if (exemptCheck.isChecked) {
                createQRCode()
            }
        }

        logoClick.setOnClickListener {
            selPic()
        }
        // Each of the four buttons pairs a highlight from errorStyle with one letter (L, M, Q or
        // H), and the last tap wins.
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

        // The three buttons map to sizes 0.1f, 0.5f and 1f in order.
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
        colorClick.setOnClickListener {
            // The picker always opens at red, not at the current foreground colour; only a
            // confirmed pick updates both the card swatch and the bean.
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED)
                .enableBrightness(true)
                .enableAlpha(true)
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

                    fun onColor(color: Int, fromUser: Boolean) {}
                })
        }
        // Uses the same picker setup as colorClick, but a confirmed pick goes to bgColor and the
        // bgColorClick card.
        bgColorClick.setOnClickListener {
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED)
                .enableBrightness(true)
                .enableAlpha(true)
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

                    fun onColor(color: Int, fromUser: Boolean) {}
                })
        }

    }

    /**
     * Clearing all four elevations first leaves exactly one error button raised, at 2 dp,
     * whichever one was raised before.
     */
    private fun errorStyle(errorClick: RadioButton) {
        errorClick1.elevation = 0f
        errorClick2.elevation = 0f
        errorClick3.elevation = 0f
        errorClick4.elevation = 0f
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Follows the same pattern as errorStyle, applied to the three logo size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        logoClick1.elevation = 0f
        logoClick2.elevation = 0f
        logoClick3.elevation = 0f
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_sms_layout
    }

    /**
     * Returning null means this screen sets up no Api; all of its work is local.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    private fun createQRCode() {
        val phone = phoneEdit.text
        val content = contentEdit.text
        // isNullOrBlank also rejects input made only of spaces, so "   " counts as empty and the
        // toast is shown.
        if (phone.isNullOrBlank() || content.isNullOrBlank()) {
            ToastUtil.showShort(mContext, "请输入手机号与短信内容...")
            return
        }
        // For phone 12345 and text hi, the content becomes smsto:12345:hi; both values are
        // inserted as typed, without escaping.
        qrcodeBean.content = "smsto:${phone}:${content}"
        logo?.let {
            qrcodeBean.logo = logo
        }
        // The bean is passed on with the constant 7, and this activity then finishes, so going
        // back from the next screen does not return to this form.
        QRCodeActivity.startActivity(mContext, qrcodeBean, 7)
        finish()
    }

    /**
     * Opens the gallery for exactly one image, with cropping and compression turned on; the inline
     * notes give crop quality 50 and a 100 KB size below which images are not compressed.
     */
    private fun selPic() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)// 是否使用微信图片选择风格
            .maxSelectNum(1)// 最大图片选择数量 int
            .minSelectNum(1)// 最小选择数量 int
            .imageSpanCount(4)// 每行显示个数 int
            .isReturnEmpty(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 int
            .isSingleDirectReturn(true)
            .isCamera(false)// 是否显示拍照按钮 true or false
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isEnableCrop(true)// 是否裁剪 true or false
            .isCompress(true)// 是否压缩 true or false
            .synOrAsy(true)//同步true或异步false 压缩
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
            .cutOutQuality(50)// 裁剪输出质量
            .minimumCompressSize(100)// 小于多少kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Uses cutPath, the cropped file, both as the stored logo and as the preview
                // loaded into logoClick; with only one selection allowed, the loop normally runs
                // once.
                override fun onResult(result: MutableList<LocalMedia>) {
                    // 结果回调
                    for (media in result) {
                        logo = media.cutPath
                        Glide.with(mContext).load(media.cutPath).into(logoClick)
                    }
                }

                // Cancelling keeps any logo chosen earlier.
                override fun onCancel() {
                    // 取消

                }
            })
    }

}
