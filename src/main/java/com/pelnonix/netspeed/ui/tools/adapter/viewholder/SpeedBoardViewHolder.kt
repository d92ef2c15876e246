/*
 * Binds a SpeedTopBean to a leaderboard row, writing rank, download, upload, city, ISP and time
 * into their TextViews. Speeds use the unit from SharedPrefService, which Kodein supplies through
 * the item view's context, and items that are null or not SpeedTopBean leave the row unchanged.
 */
package com.pelnonix.netspeed.ui.tools.adapter.viewholder

import android.view.View
import android.widget.TextView

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseViewHolder
import com.pelnonix.netspeed.core.extension.showShortValue
import com.pelnonix.netspeed.core.extension.toShortBoard
import com.pelnonix.netspeed.data.SpeedTopBean
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.util.Logger

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SpeedBoardViewHolder(itemView: View) : BaseViewHolder(itemView), KodeinAware {

    companion object {
        private const val TAG = "SpeedBoardViewHolder"
    }

    override val kodein: Kodein by kodein(itemView.context)
    /**
     * Looked up on first use, so the Kodein of itemView.context serves it during bindData.
     */
    private val sp: SharedPrefService by instance()

    override fun bindData(position: Int, item: Any?, onItemClick: (position: Int, item: Any?) -> Unit) = itemView.run {
        if (item != null && item is SpeedTopBean) {
            // A rank that isn't an Int, such as "N/A", is shown as raw text instead of
            // toShortBoard output.
            findViewById<TextView>(R.id.board_rank).text = item.no.toIntOrNull()?.toShortBoard() ?: item.no
            findViewById<TextView>(R.id.board_download).text = item.download.toFloatOrNull()?.showShortValue(sp.getSpeedUnit()) ?: item.download
            findViewById<TextView>(R.id.board_upload).text = item.upload.toFloatOrNull()?.showShortValue(sp.getSpeedUnit()) ?: item.upload
            findViewById<TextView>(R.id.board_area).text = item.city
            findViewById<TextView>(R.id.board_operator).text = item.isp
            findViewById<TextView>(R.id.board_date).text = item.time
            // Clicks only log adapterPosition.
            setOnClickListener {
                Logger.d(TAG, "Element $adapterPosition clicked.")
            }
        }
    }
}
