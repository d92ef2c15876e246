package com.pelnonix.netspeed.core.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表行的基类，由 BaseLoadAdapter 通过 (View) 构造方法创建
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 绑定一行数据，item 为该行在列表中的数据
     */
    abstract fun bindData(position: Int, item: Any?, onItemClick: (position: Int, item: Any?) -> Unit)
}
