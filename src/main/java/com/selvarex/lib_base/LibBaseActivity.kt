/*
 * Base activity: onCreate sets the layout, builds the optional API object, then calls
 * onBaseCreate, so subclasses can already find views and read mApi there.
 */
package com.selvarex.lib_base

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

/**
 * 基础Activity：加载布局，创建接口对象，再交给子类初始化
 */
abstract class LibBaseActivity<T> : AppCompatActivity() {

    lateinit var mContext: Context
    var mApi: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so all three hooks may use it.
        mContext = this
        setContentView(getLayoutId())
        mApi = onLibApiCreate()
        onBaseCreate(savedInstanceState)
    }

    /**
     * 状态栏：深色字体，内容不延伸到状态栏下
     */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true)
            .statusBarColor(android.R.color.white).init()
    }

    abstract fun getLayoutId(): Int

    abstract fun onLibApiCreate(): T?

    abstract fun onBaseCreate(savedInstanceState: Bundle?)
}
