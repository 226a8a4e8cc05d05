/*
 * Hosts the main screen: bottom radio buttons switch a single container between a home fragment
 * and a creation fragment, and the back key must be pressed twice within three seconds to close.
 * Each fragment is built the first time its tab is chosen. After that it is only hidden and shown,
 * so the same instance and its views persist. setFragment does all switching in one transaction:
 * it hides every fragment that exists, then adds or shows the one for the index.
 */
package com.selvarex.qrcode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.Toast
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.qrcode.activitys.BaseActivity
import com.selvarex.qrcode.fragments.CreationFragment
import com.selvarex.qrcode.fragments.HomeFragment
import com.selvarex.qrcode.net.Api
import com.selvarex.qrcode.utils.ActivityManager

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared by a delayed task three seconds later; while it is
     * true, the next back press finishes the activity.
     */
    private var hasPressedBack = false

    /**
     * Null until the tab is first chosen; after that the instance is reused through show and hide
     * rather than being added to the container again.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mCreationFragment: CreationFragment? = null

    companion object{
        fun startActivity(context: Context){
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        //初始化沉浸式
        setStatusBar()
        //添加Activity至管理
        ActivityManager.addActivity(this)
        //默认加载首页界面
        setFragment(0)
        //初始化点击操作
        initClick()
    }

    private fun initClick() {
        findViewById<RadioButton>(R.id.homeRb).setOnClickListener {
            setFragment(0)
        }
        findViewById<RadioButton>(R.id.historyRb).setOnClickListener {
            setFragment(1)
        }
        findViewById<RadioButton>(R.id.mineRb).setOnClickListener {
            setFragment(3)
        }
    }

    /**
     * 设置显示fragment
     */
    private fun setFragment(indexId: Int){
        //第一步、开启事务
        val transaction = supportFragmentManager.beginTransaction()
        //第二步、隐藏所有fragment
        mHomeFragment?.let { transaction.hide(it) }
        // Hiding everything first leaves only the chosen fragment visible after commit; an index
        // with no branch below, such as 3, leaves the container showing nothing.
        mCreationFragment?.let { transaction.hide(it) }
        //第三步、根据下标值显示fragment
        when(indexId){
            0->{
                mHomeFragment.let {
                    if(it==null){
                        // The field is assigned before add, so later calls for this index take the
                        // show branch.
                        mHomeFragment = HomeFragment()
                        transaction.add(R.id.mainFrg, mHomeFragment!!)
                    }else{
                        transaction.show(it)
                    }
                }
            }
            1->{
                mCreationFragment.let {
                    if(it==null){
                        mCreationFragment = CreationFragment()
                        transaction.add(R.id.mainFrg, mCreationFragment!!)
                    }else{
                        transaction.show(it)
                    }
                }
            }
        }
        //第四步、提交事务
        transaction.commit()
    }

    /**
     * 监听返回按键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(hasPressedBack){
                finish()
            }else {
                hasPressedBack=true
                Toast.makeText(this,"再按一次退出",Toast.LENGTH_LONG).show()
                // Presses at 0 s and 2 s finish the activity, while presses at 0 s and 4 s show
                // the toast twice, because the flag was reset at 3 s.
                Handler().postDelayed({
                    hasPressedBack=false
                },3000)
            }
            // Consuming the back key stops the default handling from closing the activity on the
            // first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int  = R.layout.act_main_layout

    override fun onApiCreate(): Api?{
        return null
    }
}
