/*
 * Profile editor: tapping the head image opens a single-image gallery pick with a circular crop
 * and shows the cropped file as a round avatar. Save sends the stored token, that file path and
 * both text fields to Backend, then closes the screen.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.contrast.backend.Backend
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.GlideEngine
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.baserecycler.GlideUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

//编辑资料：头像、昵称、简介
class EditMineDataActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, EditMineDataActivity::class.java))
        }
    }

    /**
     * Empty until a picture is chosen, and sent as it is when Save is tapped without one.
     */
    private var avatar = ""

    override fun getLayoutId(): Int = R.layout.act_edit_mine_layout

    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // The plain init is followed by setStatusBar, whose status-bar settings take effect last.
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.headImg).setOnClickListener {
            selPic()
        }
        findViewById<TextView>(R.id.saveClick).setOnClickListener {
            // 空的项保持原样
            Backend.updateUserInfo(
                SPUtil.getString(mContext, "apptoken", "apptoken_key"),
                avatar,
                findViewById<EditText>(R.id.nameEt).text.toString(),
                findViewById<EditText>(R.id.introEt).text.toString()
            )
            // Success is shown and the screen closes as soon as updateUserInfo returns.
            ToastUtil.showShort(mContext, "保存成功")
            finish()
        }
    }

    private fun selPic() {
        // With maxSelectNum 1, single mode and direct return, one tap ends the pick; cropping then
        // runs before the result arrives.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .isEnableCrop(true)
            .circleDimmedLayer(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    for (media in result) {
                        // cutPath is the crop output, filled because isEnableCrop is on; if
                        // several items arrive, the last one wins.
                        avatar = media.cutPath
                        GlideUtils.loadCircleImage(findViewById(R.id.headImg), avatar)
                    }
                }

                // Cancelling keeps the previous avatar.
                override fun onCancel() {
                }
            })
    }
}
