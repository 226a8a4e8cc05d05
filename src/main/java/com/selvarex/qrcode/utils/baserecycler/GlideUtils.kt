/*
 * Loads url into the view cropped to a circle; Glide.with(view) ties the request to the lifecycle
 * of the screen holding the view.
 */
package com.selvarex.qrcode.utils.baserecycler

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtils {
    /**
     * 加载圆形图片（头像）
     */
    fun loadCircleImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).apply(RequestOptions.circleCropTransform()).into(imageView)
    }
}
