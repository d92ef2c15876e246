/*
 * Shows SpeedTopBean rows in a list built on BaseLoadAdapter, passing lists from setData and
 * addData to setRecyclerData and addRecyclerData, with every row sharing one view type.
 */
package com.pelnonix.netspeed.ui.tools.adapter

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseLoadAdapter
import com.pelnonix.netspeed.data.SpeedTopBean
import com.pelnonix.netspeed.ui.tools.adapter.viewholder.SpeedBoardViewHolder

/**
 * 测速排行适配器
 *
 */
class SpeedBoardMoreAdapter :
    BaseLoadAdapter() {

    companion object {
        private const val TAG = "SpeedBoardMoreAdapter"
    }

    init {
        addItemType(1, R.layout.item_board, SpeedBoardViewHolder::class.java)
    }

    fun setData(data: List<SpeedTopBean>) {
        setRecyclerData(data)
    }

    fun addData(newData: List<SpeedTopBean>) {
        addRecyclerData(newData)
    }

    /**
     * Every position reports type 1, the only type registered in init, so all rows bind through
     * SpeedBoardViewHolder.
     */
    override fun onItemViewType(position: Int): Int = 1

}
