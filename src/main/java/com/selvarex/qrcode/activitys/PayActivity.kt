/*
 * Membership purchase screen: Pay starts a Billing payment. Its callback either records the
 * membership for the account and on this device and then closes, or shows a failure and stays open
 * for another try.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.contrast.backend.Backend
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api

import standin.billing.Billing

//开通会员
class PayActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PayActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.act_pay_layout

    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.payClick).setOnClickListener {
            // paid is the only input; nothing is saved when it is false.
            Billing.pay { paid ->
                if (paid) {
                    // 账号与本机都记下会员状态
                    Backend.paid(SPUtil.getString(mContext, "apptoken", "apptoken_key"))
                    // "1" is the value ControlUtils.judge compares against to unlock member
                    // features.
                    SPUtil.save(mContext, "pay_status", "pay_status_key", "1")
                    ToastUtil.showShort(mContext, "开通成功")
                    finish()
                } else {
                    ToastUtil.showShort(mContext, "支付失败")
                }
            }
        }
    }
}
