/*
 * Base list adapter: subclasses supply the item layout and the binding, and one optional click
 * listener receives the holder and its current position.
 */
package com.selvarex.qrcode.utils.baserecycler

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * 通用列表适配器：子类给出条目布局并绑定数据
 */
abstract class RecyclerAdapter<T>(private val list: List<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * Read at click time, so a listener set after binding still fires.
     */
    private var onItemClick: ((RecyclerViewHolder, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (holder: RecyclerViewHolder, position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(getLayoutIdType(viewType), parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // adapterPosition is taken when the item is tapped, not when it is bound, so it
            // follows moves; it is -1 once the item has been removed.
            onItemClick?.invoke(holder, holder.adapterPosition)
        }
        bindData(holder, list[position], position)
    }

    override fun getItemCount(): Int = list.size

    abstract fun bindData(holder: RecyclerViewHolder, item: T, position: Int)

    abstract fun getLayoutIdType(viewType: Int): Int
}
