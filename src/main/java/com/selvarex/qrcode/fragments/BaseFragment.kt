/*
 * Fragment counterpart of LibBaseActivity: onCreateView inflates getLayoutId, and onViewCreated
 * sets the context and API object before it calls viewCreated.
 */
package com.selvarex.qrcode.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.selvarex.qrcode.net.Api

abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context
    var mApi: Api? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mContext is lateinit and set only here, so reading it before onViewCreated throws.
        mContext = requireContext()
        mApi = onApiCreate()
        viewCreated(view, savedInstanceState)
    }

    /**
     * Same status-bar style as the activity version, bound to this fragment.
     */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true)
            .statusBarColor(android.R.color.white).init()
    }

    abstract fun getLayoutId(): Int

    abstract fun onApiCreate(): Api?

    abstract fun viewCreated(view: View, savedInstanceState: Bundle?)
}
