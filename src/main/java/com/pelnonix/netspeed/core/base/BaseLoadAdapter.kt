/*
 * RecyclerView adapter that holds an untyped row list, with row types registered at runtime and a
 * load-more hook. A subclass maps positions to types in onItemViewType. Each type must first be
 * registered with addItemType, and its holder class needs a public constructor that takes one
 * View, which is found by reflection. Callers replace or append rows. When loading is enabled,
 * each bind of the last row posts the load-more callback to the main thread.
 */
package com.pelnonix.netspeed.core.base

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 可加载更多的列表适配器
 */
abstract class BaseLoadAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    // 行类型对应的布局和 ViewHolder
    private val itemLayouts = SparseIntArray()
    /**
     * Keyed by the same type ids as itemLayouts. Registering a type again replaces both entries.
     */
    private val itemHolders = SparseArray<Class<out BaseViewHolder>>()

    // 列表数据
    private val recyclerData: MutableList<Any?> = mutableListOf()

    private var loadMoreCallback: (() -> Unit)? = null
    private var loadMoreEnabled = false
    private val mainHandler = Handler(Looper.getMainLooper())

    private val onItemClick: (position: Int, item: Any?) -> Unit = { _, _ -> }

    /**
     * 注册行类型：布局和由其 (View) 构造方法创建的 ViewHolder
     */
    fun addItemType(type: Int, @LayoutRes layoutRes: Int, holderClass: Class<out BaseViewHolder>) {
        itemLayouts.put(type, layoutRes)
        itemHolders.put(type, holderClass)
    }

    abstract fun onItemViewType(position: Int): Int

    override fun getItemViewType(position: Int): Int = onItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(itemLayouts.get(viewType), parent, false)
        // An unregistered viewType fails here or in the inflate above. A holder class without a
        // public (View) constructor makes getConstructor throw NoSuchMethodException.
        return itemHolders.get(viewType).getConstructor(View::class.java).newInstance(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindData(position, recyclerData[position], onItemClick)
        // 最后一行展示时加载更多；绑定发生在RecyclerView布局中，回调放到布局结束后执行，
        // 否则回调里立即追加数据时notify会抛IllegalStateException
        if (loadMoreEnabled && position == recyclerData.size - 1) {
            mainHandler.post { loadMoreCallback?.invoke() }
        }
    }

    override fun getItemCount(): Int = recyclerData.size

    // 替换数据
    fun setRecyclerData(data: List<Any?>) {
        recyclerData.clear()
        recyclerData.addAll(data)
        // Redraws every row, because old and new lists are not compared.
        notifyDataSetChanged()
    }

    // 追加数据
    fun addRecyclerData(data: List<Any?>) {
        // With 10 rows and a new page of 10, this inserts positions 10 to 19 and notifies only
        // that range.
        val start = recyclerData.size
        recyclerData.addAll(data)
        notifyItemRangeInserted(start, data.size)
    }

    fun setOnLoadMore(callback: () -> Unit) {
        loadMoreCallback = callback
    }

    fun setLoadMoreEnable(enable: Boolean) {
        loadMoreEnabled = enable
    }
}
