/*
 * Fills one history row from a HistoryBean: an icon chosen by its type, then its time, download
 * and upload text. A click listener logs the row position. Kodein is taken from the row view's
 * context.
 */
package com.pelnonix.netspeed.ui.history.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseViewHolder
import com.pelnonix.netspeed.data.HistoryBean
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.util.Logger
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class HistoryViewHolder(itemView: View) : BaseViewHolder(itemView), KodeinAware {

    /**
     * Resolved lazily from the item view's context, which must lead to a Kodein container.
     */
    override val kodein: Kodein by kodein(itemView.context)

    private val sp: SharedPrefService by instance()

    override fun bindData(position: Int, data: Any?, onItemClick: (Int, Any?) -> Unit) {
        // Any other data, including null, leaves the row as it was, so a recycled row keeps its
        // earlier contents.
        if (data is HistoryBean) {
            itemView.apply {
                // Only a type of exactly "1" gets the wifi icon; any other value, e.g. "0", gets
                // the phone icon.
                findViewById<ImageView>(R.id.history_type).setImageResource(
                    if (data.type == "1") R.drawable.ic_history_wifi else R.drawable.ic_history_phone
                )
                findViewById<TextView>(R.id.history_time).text = data.time
                findViewById<TextView>(R.id.history_download).text = data.download
                findViewById<TextView>(R.id.history_upload).text = data.upload
                // Set again on each bind, replacing the earlier listener. adapterPosition is read
                // at click time, so it gives the row's current position.
                setOnClickListener {
                    Logger.d(TAG, "Element $adapterPosition clicked.")
                }
            }
        }
    }

    companion object {
        private const val TAG = "HistoryViewHolder"
    }
}
