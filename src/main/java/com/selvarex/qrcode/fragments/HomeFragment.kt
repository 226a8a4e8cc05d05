/*
 * Turns the home layout into a launcher where each tile opens one activity. Every tile except
 * mineClick first needs PermissionUtils.judgePermission to pass for the host activity, and the
 * audio and video tiles also need ControlUtils.judge. mineClick picks LoginActivity or
 * MineActivity depending on a stored token. The scan tile starts CaptureActivity for a result with
 * request code 1. onActivityResult then turns the returned text into either an error toast or an
 * AnalysisActivity launch.
 */
package com.selvarex.qrcode.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.activitys.AnalysisActivity
import com.selvarex.qrcode.activitys.AudioActivity
import com.selvarex.qrcode.activitys.BusinessActivity
import com.selvarex.qrcode.activitys.ImageActivity
import com.selvarex.qrcode.activitys.MineActivity
import com.selvarex.qrcode.activitys.SMSActivity
import com.selvarex.qrcode.activitys.TextActivity
import com.selvarex.qrcode.activitys.UrlActivity
import com.selvarex.qrcode.activitys.VideoActivity
import com.selvarex.qrcode.activitys.WifiActivity
import com.selvarex.qrcode.activitys.login.LoginActivity
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.ControlUtils
import com.selvarex.qrcode.utils.PermissionUtils
import com.yzq.zxinglibrary.android.CaptureActivity

class HomeFragment : BaseFragment() {

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initClick()
    }
    //点击监听
    private fun initClick() {
        //文本
        requireView().findViewById<LinearLayout>(R.id.commonClick).setOnClickListener {
            // When judgePermission returns false this handler does nothing more; the same gate is
            // repeated in each tile's handler except mineClick.
            if (PermissionUtils.judgePermission(requireActivity())) {
                //打开文本界面
                TextActivity.startActivity(mContext)
            }
        }
        //扫描
        requireView().findViewById<ImageView>(R.id.cameraClick).setOnClickListener {
            // Request code 1 here must match the check in onActivityResult, which is where the
            // scanned text is received.
            if (PermissionUtils.judgePermission(requireActivity())) {
                //使用三方扫描库
                startActivityForResult(
                    Intent(mContext, CaptureActivity::class.java),
                    1
                )
            }
        }
        //图片
        requireView().findViewById<LinearLayout>(R.id.imgClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                //打开图片界面
                ImageActivity.startActivity(mContext)
            }
        }
        //链接
        requireView().findViewById<ConstraintLayout>(R.id.webClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                UrlActivity.startActivity(mContext)
            }
        }
        //WiFi
        requireView().findViewById<ConstraintLayout>(R.id.wifiClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                WifiActivity.startActivity(mContext)

            }
        }
        //语音
        requireView().findViewById<ConstraintLayout>(R.id.audioClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                // Audio needs both gates to pass; if either returns false, the launch is skipped.
                if (ControlUtils.judge(mContext)){
                    AudioActivity.startActivity(mContext)
                }
            }
        }
        //我的
        requireView().findViewById<ImageView>(R.id.mineClick).setOnClickListener {
            // The token is read from SPUtil under "apptoken" / "apptoken_key"; this tile has no
            // permission check.
            val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
            // A null, empty or whitespace-only token counts as signed out and leads to
            // LoginActivity.
            if (token.isNullOrBlank()) {
                LoginActivity.startActivity(mContext)
            } else {
                MineActivity.startActivity(mContext)
            }
        }
        //视频
        requireView().findViewById<ConstraintLayout>(R.id.videoClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                // Same double gate as the audio tile: permission first, then ControlUtils.judge.
                if (ControlUtils.judge(mContext)){
                    VideoActivity.startActivity(mContext)
                }
            }
        }
        //SMS
        requireView().findViewById<ConstraintLayout>(R.id.smsClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                SMSActivity.startActivity(mContext)
            }
        }
        //Card
        requireView().findViewById<ConstraintLayout>(R.id.cardClick).setOnClickListener {
            if (PermissionUtils.judgePermission(requireActivity())) {
                BusinessActivity.startActivity(mContext)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked: any return for request 1 that carries an Intent is handled,
        // and a null Intent is dropped with no toast.
        if (requestCode == 1 && data != null) {
            // The decoded text is read from the "codedContent" extra of the returned Intent.
            val scanResult = data.getStringExtra("codedContent")
            // A missing or blank extra shows a short toast saying the scan failed and to check the
            // QR code, so AnalysisActivity never receives blank text.
            if (scanResult.isNullOrBlank()) {
                ToastUtil.showShort(mContext, "扫描失败，请检查二维码")
            } else {
                AnalysisActivity.startActivity(mContext, scanResult)
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.frg_home_layout

    /**
     * No Api instance is supplied; nothing in this fragment makes a network call.
     */
    override fun onApiCreate(): Api? = null

}
