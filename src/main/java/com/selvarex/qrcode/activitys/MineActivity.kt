/*
 * Shows the user's profile screen. On creation it sets up the status bar, shows or hides the VIP
 * section from a stored flag, and wires click handlers that open other screens, clear the cache or
 * close the screen. On every resume it reads a stored token, fetches user info on the IO
 * dispatcher, then fills the avatar, name and introduction views on the main dispatcher.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.entity.response.ObtainUserInfoResponseData
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.App
import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.CacheUtils
import com.selvarex.qrcode.utils.PackageUtils
import com.selvarex.qrcode.utils.baserecycler.GlideUtils

import kotlinx.android.synthetic.main.frg_mine_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen from any context, with no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MineActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.frg_mine_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    /**
     * Returns null; user info is fetched through App.instance instead of this hook.
     */
    override fun onApiCreate(): Api? = null

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        // VIP visibility is decided once, at creation, from the "command" flag, which defaults to
        // false; it is not checked again on resume.
        val isVip = SPUtil.getBoolean(mContext, "command", "command_key", false)
        if (isVip) {
            vipLayout.visibility = View.VISIBLE
        } else {
            vipLayout.visibility = View.GONE
        }
    }

    private fun initClick() {

        val typeface = Typeface.createFromAsset(mContext.assets, "open.ttf")
        textView.typeface = typeface

        vipClick.setOnClickListener {
            // The click uses a separate stored "pay_status" value; only the exact string "1" shows
            // the toast, and any other value opens PayActivity.
            val isVip = SPUtil.getString(mContext, "pay_status", "pay_status_key")
            if (isVip == "1") {
                ToastUtil.showShort(mContext, "您已经是会员，请勿重复开通")
            } else {
                PayActivity.startActivity(mContext)
            }
        }

        backClick.setOnClickListener {
            finish()
        }

        mineHeadImg.setOnClickListener {
            EditMineDataActivity.startActivity(mContext)
        }


        clearClick.setOnClickListener {
            // The toast appears as soon as the cleaning call returns.
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext, "清理成功")
        }

        feedBackClick.setOnClickListener {
            FeedBackActivity.startActivity(mContext)
        }

        aboutUsClick.setOnClickListener {
            VersionActivity.startActivity(mContext)
        }

        settingClick.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        encourageClick.setOnClickListener {
            // Passes this app's own package name and an empty third argument.
            PackageUtils.startPackageName(mContext, PackageUtils.getPackName(mContext), "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets changes made in EditMineDataActivity appear when the user
        // comes back.
        initData()
    }

    private fun initData() {
        val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")

        lifecycleScope.launch(Dispatchers.IO) {
            // The call runs off the main thread; the nullable cast lets a missing payload become
            // null, so the checks below then skip every field.
            val infoResponse =
                App.instance.obtainUserInfo(token).data as ObtainUserInfoResponseData?

            // Views may only be updated on the main thread
            lifecycleScope.launch(Dispatchers.Main) {

                // TextUtils.isEmpty is true for null, so each view keeps its current content when
                // its field is null or empty.
                if (!TextUtils.isEmpty(infoResponse?.avatar)) {
                    GlideUtils.loadCircleImage(mineHeadImg, infoResponse?.avatar)
                }
                if (!TextUtils.isEmpty(infoResponse?.name)) {
                    mineNameTv.text = infoResponse?.name
                }
                if (!TextUtils.isEmpty(infoResponse?.introduction)) {
                    mineInfoTv.text = infoResponse?.introduction
                }
            }
        }
    }


}
