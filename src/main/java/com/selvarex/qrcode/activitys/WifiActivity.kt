/*
 * Collects a Wi-Fi network's name, password, security type and hidden flag, and turns them into a
 * Wi-Fi QR payload string that QRCodeActivity renders. initView creates one shared QRCodeBean with
 * default styling and wires up the disclaimer link. initClick's listeners write colours,
 * error-correction level and logo size into that same bean. createQRCode runs only once the
 * disclaimer box is ticked: it checks the input, joins the WifiBean segments into the bean's
 * content, opens the result screen and closes this one. The logo path comes from the gallery
 * callback in selPic and is copied into the bean only when the code is created.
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

import androidx.cardview.widget.CardView

import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.GlideEngine
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.beans.QRCodeBean
import com.selvarex.qrcode.beans.WifiBean
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.UIUtils
import com.selvarex.qrcode.utils.dialog.PopUpDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import kotlinx.android.synthetic.main.act_wifi_layout.*

import top.defaults.colorpicker.ColorPickerPopup

class WifiActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, WifiActivity::class.java)
            context.startActivity(intent)
        }

    }

    /**
     * Holds the separate payload segments; createQRCode fills them and joins them in a fixed
     * order.
     */
    private lateinit var wifiBean: WifiBean
    private lateinit var dialog: Dialog
    /**
     * Every styling listener mutates this single instance, so whatever was chosen last before
     * tapping create is what gets passed on.
     */
    internal lateinit var qrCodeBean: QRCodeBean
    /**
     * Stays empty until the gallery picker returns a cropped image; createQRCode copies it into
     * qrCodeBean.logo as is.
     */
    private var logo = ""

    override fun getLayoutId(): Int = R.layout.act_wifi_layout
    override fun onApiCreate(): Api? = null
    /**
     * initView must run before initClick because the listeners write into qrCodeBean and wifiBean,
     * which are only created in initView.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }


    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()

        // These defaults match the first error option and the first logo-size option, so the bean
        // is valid even if the user never touches those controls.
        wifiBean = WifiBean()
        qrCodeBean = QRCodeBean()
        qrCodeBean.foregroundColor = Color.BLACK
        qrCodeBean.bgColor = Color.WHITE
        qrCodeBean.error = "L"
        qrCodeBean.logoSize = 0.1f


        // Built once and reused; the clickable span below shows it and its affClick button cancels
        // it.
        dialog = PopUpDialog.btmWrapLog(
            mContext,
            R.layout.popup_log_layout,
            Gravity.CENTER
        )
        dialog.findViewById<TextView>(R.id.affClick).setOnClickListener {
            dialog.cancel()

        }


        val builder = SpannableStringBuilder()
        builder.append("我同意免责条款")
        // Indices 3 to 7 cover the last four characters of the seven-character text, so only that
        // part of the label opens the dialog.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog.show()
            }

        }, 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod, taps on the ClickableSpan would not be delivered.
        exemptClick.movementMethod = LinkMovementMethod.getInstance()
        exemptClick.text = builder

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



        createClick.setOnClickListener {
            // Nothing happens and no message is shown while the disclaimer checkbox is unticked.
            if (!exemptCheck.isChecked) {
                return@setOnClickListener
            }
            createQRCode()
        }
        colorClick.setOnClickListener {

            // Each picker starts at red, whatever colour is currently stored; only a confirmed
            // pick updates both the swatch and the bean.
            ColorPickerPopup.Builder(this)
                .initialColor(Color.RED)
                .enableBrightness(true)
                .enableAlpha(true)
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(true)
                .build()
                .show(findViewById<CardView>(R.id.colorClick), object : ColorPickerPopup.ColorPickerObserver() {
                    fun onColor(color: Int, fromUser: Boolean) {

                    }

                    override fun onColorPicked(color: Int) {
                        colorClick.setCardBackgroundColor(color)
                        // Confirmed foreground colour; the background picker below follows the
                        // same pattern for bgColor.
                        qrCodeBean.foregroundColor = color

                    }

                })

        }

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
                .show(findViewById<CardView>(R.id.bgColorClick), object : ColorPickerPopup.ColorPickerObserver() {
                    fun onColor(color: Int, fromUser: Boolean) {

                    }

                    override fun onColorPicked(color: Int) {
                        bgColorClick.setCardBackgroundColor(color)
                        qrCodeBean.bgColor = color

                    }

                })
        }

        logoClick.setOnClickListener {
            selPic()
        }


        // L, M, Q and H are the four QR error-correction levels; each button records one and
        // raises itself to show it is selected.
        errorClick1.setOnClickListener {
            errorStyle(errorClick1)
            qrCodeBean.error = "L"
        }
        errorClick2.setOnClickListener {
            errorStyle(errorClick2)
            qrCodeBean.error = "M"
        }
        errorClick3.setOnClickListener {
            errorStyle(errorClick3)
            qrCodeBean.error = "Q"
        }
        errorClick4.setOnClickListener {
            errorStyle(errorClick4)
            qrCodeBean.error = "H"
        }
        // Each logo-size option stores its fraction in qrCodeBean.logoSize: 0.1, 0.5 or 1.
        logoClick1.setOnClickListener {
            defRadioBtStyle(logoClick1)
            qrCodeBean.logoSize = 0.1f
        }
        logoClick2.setOnClickListener {
            defRadioBtStyle(logoClick2)
            qrCodeBean.logoSize = 0.5f

        }
        logoClick3.setOnClickListener {
            defRadioBtStyle(logoClick3)
            qrCodeBean.logoSize = 1f

        }


    }

    /**
     * Resets all four buttons to no elevation, then raises only the chosen one by 2dp, so exactly
     * one ever looks selected.
     */
    private fun errorStyle(errorClick: RadioButton) {
        errorClick1.elevation = 0f
        errorClick2.elevation = 0f
        errorClick3.elevation = 0f
        errorClick4.elevation = 0f
        errorClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Same selection marker as errorStyle, applied to the three logo-size buttons.
     */
    private fun defRadioBtStyle(logoClick: RadioButton) {
        logoClick1.elevation = 0f
        logoClick2.elevation = 0f
        logoClick3.elevation = 0f
        logoClick.elevation = UIUtils.dp2Px(2)
    }

    /**
     * Builds the payload from the S, P, T and H segments. A blank name aborts with a toast before
     * anything is written to wifiBean.
     */
    private fun createQRCode() {
        val wifiName = wifiNameEdit.text.toString()
        val passWord = passWordEdit.text.toString()
        if (wifiName.isBlank()) {
            ToastUtil.showShort(
                mContext, "请输入WIFI名.."
            )
            return
        }
        wifiBean.wifi = "WIFI:S:${wifiName};"
        // safetyClick1 stands for an open network: T is left empty and no password is required or
        // written.
        if (safetyClick1.isChecked) {
            wifiBean.safety = "T:;"
        } else {
            wifiBean.safety = "T:WPA/WPA2;"
            // For a secured network a blank password aborts here, after the name and security
            // segments have already been set.
            if (passWord.isBlank()) {
                ToastUtil.showShort(
                    mContext, "请输入WIFI密码.."
                )
                return
            }
            wifiBean.passWord = "P:${passWord};"
        }
        // H:true; marks the network as hidden, while an empty H: means it is broadcast.
        if (switchView.isChecked) {
            wifiBean.conceal = "H:true;"
        } else {
            wifiBean.conceal = "H:"
        }
        qrCodeBean.logo = logo
        // Segment order is name, password, security, hidden. For example, name Home, password abc,
        // secured and not hidden gives WIFI:S:Home;P:abc;T:WPA/WPA2;H:
        val wifiQrcode = wifiBean.wifi.toString() + wifiBean.passWord + wifiBean.safety + wifiBean.conceal
        // The password is left out of the log
        LogUtils.e("wifiQrcode=====" + wifiBean.wifi.toString() + wifiBean.safety + wifiBean.conceal)
        qrCodeBean.content = wifiQrcode
        // Passes the fully populated bean on, then finishes so that going back skips this form.
        QRCodeActivity.startActivity(mContext, qrCodeBean, 4)
        finish()
    }

    private fun selPic() {

        // Single-image gallery with crop and compression enabled; the result is delivered
        // asynchronously to the listener below.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)// 是否使用微信图片选择风格
            .maxSelectNum(1) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 设置相册Activity方向
            .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
            .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .isEnableCrop(true) // 是否裁剪
            .isCompress(true) // 是否压缩
            .synOrAsy(true) //同步true或异步false 压缩
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 是否圆形裁剪
            .cutOutQuality(50) // 裁剪质量
            .minimumCompressSize(100) // 小于多少kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    for (item in result) {
                        // With maxSelectNum(1) the loop runs once. It keeps the cropped path, not
                        // the original, and also shows it as the logo button's image.
                        logo = item.cutPath
                        Glide.with(mContext).load(item.cutPath).into(logoClick)
                    }
                }

                // Cancelling leaves any previously chosen logo unchanged.
                override fun onCancel() {

                }
            })
    }


}
