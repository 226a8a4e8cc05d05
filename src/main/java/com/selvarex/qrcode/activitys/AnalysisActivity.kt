/*
 * Shows text decoded from a QR code, passed in the "CONTENT" extra, and offers to copy it or, when
 * it contains an http or https address, to open that address. The companion startActivity sets the
 * extra, and onBaseCreate reads it, fills the result view and wires the back, open and copy
 * buttons. Copy failures are caught and reported with a toast instead of crashing.
 */
package com.selvarex.qrcode.activitys

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.LibBaseActivity
import com.selvarex.lib_base.net.LibApi
import com.selvarex.lib_base.utils.ToastUtil
import com.selvarex.qrcode.R

/**
 * 解析二维码
 */
class AnalysisActivity : LibBaseActivity<LibApi>() {

    companion object{
        fun startActivity(context: Context, content: String){
            context.startActivity(Intent(context, AnalysisActivity::class.java).apply {
                putExtra("CONTENT",content)
            })
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        val content = intent.getStringExtra("CONTENT")
        findViewById<TextView>(R.id.resultContent).text=content
        if (content!!.contains("http://")||content.contains("https://")){
            findViewById<TextView>(R.id.webClick).visibility= View.VISIBLE
        }
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        // Only the link itself is opened, not the words around it.
        findViewById<TextView>(R.id.webClick).setOnClickListener {
            jumpUriToBrowser(Regex("https?://\\S*").find(content)!!.value)
        }
        findViewById<TextView>(R.id.copyClick).setOnClickListener {
            if (copyStr(content)){
                ToastUtil.showShort(mContext, "已复制到剪切板")
            }else{
                ToastUtil.showShort(mContext, "复制失败..")
            }
        }
    }

    /**
     * 复制文本
     */
    private fun copyStr(copyStr: String): Boolean {
        // Any exception while reaching the clipboard becomes false, which the copy button turns
        // into the failure toast.
        return try {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("Label", copyStr)
            clipboard.setPrimaryClip(clipData)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 利用系统应用在浏览器中打开链接
     */
    fun jumpUriToBrowser(url: String){
        val intent = Intent()
        // The system chooses an app that can handle the parsed URI.
        intent.action = Intent.ACTION_VIEW
        // ACTION_VIEW with the parsed URI lets the system pick an app registered for that scheme.
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun getLayoutId(): Int = R.layout.act_analysis_layout
    override fun onLibApiCreate(): LibApi? = null
}
