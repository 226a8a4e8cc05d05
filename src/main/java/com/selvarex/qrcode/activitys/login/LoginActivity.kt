/*
 * Phone sign-in screen: a non-blank number goes to Backend.login, whose token and membership
 * status are stored in preferences before the screen closes. A blank entry only shows a toast.
 */
package com.selvarex.qrcode.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.contrast.backend.Backend
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.activitys.BaseActivity
import com.selvarex.qrcode.net.Api

class LoginActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.act_login_layout

    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.loginClick).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEt).text.toString()
            // isBlank rejects input of only whitespace, such as a single space, and keeps the
            // screen open.
            if (phone.isBlank()) {
                ToastUtil.showShort(mContext, "请输入手机号")
                return@setOnClickListener
            }
            // 保存登录凭证和该账号的会员状态
            val login = Backend.login(phone)
            // Both values go through SPUtil.save, so a non-Boolean status is stored as text, e.g.
            // "0" for a new account, which is the form ControlUtils reads.
            SPUtil.save(mContext, "apptoken", "apptoken_key", login.token)
            SPUtil.save(mContext, "pay_status", "pay_status_key", login.payStatus)
            ToastUtil.showShort(mContext, "登录成功")
            finish()
        }
    }
}
