/*
 * Shows a feedback form that asks for a phone number and a message. It checks that both fields are
 * filled, then shows a success toast and closes. Back also closes the screen.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api

class FeedBackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.act_feedback_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEt).text.toString()
            val content = findViewById<EditText>(R.id.contentEt).text.toString()
            // TextUtils.isEmpty only rejects empty text, so a field holding only spaces passes.
            // Phone is checked before content, so only one toast appears at a time.
            if(TextUtils.isEmpty(phone)){
                ToastUtil.showShort(mContext,"请输入手机号")
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(content)){
                ToastUtil.showShort(mContext,"请输入您宝贵的意见")
                return@setOnClickListener
            }
            ToastUtil.showShort(mContext,"提交成功")
            finish()
        }
    }
    companion object{
        fun startActivity(context: Context){
            context.startActivity(Intent(context,FeedBackActivity::class.java))
        }
    }
}
