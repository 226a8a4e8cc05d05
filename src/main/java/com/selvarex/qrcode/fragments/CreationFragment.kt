/*
 * Lists the saved .jpg and .png images in App.outputPath as a vertical list, and shows a tapped
 * image in a centred dialog. initView runs when the view is created and builds the dialog and an
 * adapter over createList. initData runs on every onResume: it rescans the folder, refills
 * createList, and switches between the list and the empty-state layout. initData uses hisAdapter,
 * so initView must have run first.
 */
package com.selvarex.qrcode.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.qrcode.App
import com.selvarex.qrcode.R
import com.selvarex.qrcode.beans.SaveBean
import com.selvarex.qrcode.net.Api
import com.selvarex.lib_base.utils.DateUtils
import com.selvarex.qrcode.utils.FileUtils
import com.selvarex.qrcode.utils.RecyUtils
import com.selvarex.qrcode.utils.baserecycler.RecyclerAdapter
import com.selvarex.qrcode.utils.baserecycler.RecyclerViewHolder
import com.selvarex.qrcode.utils.dialog.PopUpDialog

import java.io.File

class CreationFragment : BaseFragment() {
    /**
     * The adapter is built on this list and the click handler indexes it. It is cleared and
     * refilled from disk on each resume, so repeated resumes do not pile up duplicate entries.
     */
    private val createList = ArrayList<SaveBean>()
    private lateinit var hisAdapter: RecyclerAdapter<SaveBean>
    private var imgDialog: Dialog? = null
    /**
     * The preview dialog's ImageView, looked up once so each preview only needs a new Glide load
     * into it.
     */
    private var adapterImg: ImageView? = null

    override fun getLayoutId(): Int = R.layout.frg_template_layout

    override fun onApiCreate(): Api? = null

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }
    //初始化数据
    private fun initData(){
        createList.clear()
        val file=File(App.outputPath)
        // A missing folder means no images yet: show the empty layout and create the folder,
        // including any missing parents.
        if (!file.exists()){
            requireView().findViewById<ConstraintLayout>(R.id.noDataLayout).visibility=View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            file.mkdirs()
        }else{
            // Paths matching either extension; an existing folder with no matches falls to the
            // empty-state branch below.
            val filePaths=FileUtils.getFilePaths(App.outputPath,".jpg",".png")
            if (filePaths.size>=1){
                requireView().findViewById<ConstraintLayout>(R.id.noDataLayout).visibility=View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                filePaths.forEach { it ->
                    val f=File(it)
                    LogUtils.e("file====${f.name}")
                    val name=f.name
                    val saveBean=SaveBean(name,it)
                    createList.add(saveBean)
                    // Called once per added file, so the adapter is told of a change after every
                    // add rather than once after the loop.
                    hisAdapter.notifyDataSetChanged()
                }
            }else{
                requireView().findViewById<ConstraintLayout>(R.id.noDataLayout).visibility=View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            }

        }
    }
    //初始化视图
    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        //预览图片
        imgDialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_img, Gravity.CENTER)
        adapterImg=imgDialog!!.findViewById(R.id.adapterImg)
        //列表展示
        hisAdapter = object : RecyclerAdapter<SaveBean>(createList) {
            override fun bindData(holder: RecyclerViewHolder, item: SaveBean, position: Int) {
                //绑定数据
                val adapterImg=holder.findViewById<ImageView>(R.id.adapterImg)
                // This adapterImg is the row's own view, which shadows the dialog field of the
                // same name.
                Glide.with(this@CreationFragment.mContext).load(item.url).into(adapterImg)
                // The text before the first dot is read as a millisecond time. For example,
                // "1700000000000.png" gives 1700000000000 for the time label. The name must
                // therefore start with a whole number, or toLong fails.
                val n= item.name.split(".")
                holder.setText(R.id.adapterTime, DateUtils.parseTimeInMillisToString(n[0].toLong(),5))
            }

            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_camera
            }

        }
        RecyUtils.setRyLayoutManagerVer(requireView().findViewById(R.id.recyclerView),mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=hisAdapter
        // position indexes createList directly, so the list must match what the adapter is
        // currently showing.
        hisAdapter.setOnItemClickListener { holder, position ->
            //图片预览
            Glide.with(mContext).load(createList[position].url).into(adapterImg!!)
            imgDialog!!.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rescanning here picks up images written while another screen was in front.
        initData()
    }
}
