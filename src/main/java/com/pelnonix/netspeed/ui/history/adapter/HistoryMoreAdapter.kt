/*
 * Adapter for the history rows, with a single view type bound to HistoryViewHolder. setData and
 * addData pass a whole list or a further batch of HistoryBean to the base adapter's set and add
 * methods.
 */
package com.pelnonix.netspeed.ui.history.adapter

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseLoadAdapter
import com.pelnonix.netspeed.data.HistoryBean
import com.pelnonix.netspeed.ui.history.adapter.viewholder.HistoryViewHolder

class HistoryMoreAdapter : BaseLoadAdapter() {

    init {
        addItemType(1, R.layout.item_history, HistoryViewHolder::class.java)
    }

    /**
     * Always 1, so every position uses item_history as registered in init.
     */
    override fun onItemViewType(position: Int): Int {
        return 1
    }

    fun setData(data: List<HistoryBean>) {
        setRecyclerData(data)
    }

    fun addData(newData: List<HistoryBean>) {
        addRecyclerData(newData)
    }

    companion object {
        private const val TAG = "HistoryMoreAdapter"
    }
}
