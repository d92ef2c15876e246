/*
 * Shows the user's speed-test history as a paged list and labels its download and upload headers
 * with the current speed unit. The first page is fetched off the main thread through
 * SpeedViewModel and replaces the adapter's data, and the adapter's load-more callback fetches and
 * appends later pages. The `page` and `totalPage` fields are shared by both fetch paths. `init`
 * uses `view!!`, so it needs the fragment's view to exist.
 */
package com.pelnonix.netspeed.ui.main

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseFragment
import com.pelnonix.netspeed.core.model.FragmentProperties
import com.pelnonix.netspeed.ui.history.adapter.HistoryMoreAdapter
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.direct
import org.kodein.di.generic.instance

class HistoryFragment : BaseFragment() {

    override val fragmentProperties: FragmentProperties = FragmentProperties(
        layoutRes = R.layout.fragment_history,
        showMenu = true,
        menuTitleRes = R.string.history_title,
        showBack = false,
        menuIconRes = R.drawable.ic_clear
    )

    /**
     * Both view models are scoped to the host activity, so they are shared with its other
     * fragments and need the fragment to be attached.
     */
    private val userViewModel by lazy {
        ViewModelProvider(activity!!, direct.instance<ViewModelProvider.Factory>()).get(UserViewModel::class.java)
    }

    internal val speedViewModel by lazy {
        ViewModelProvider(activity!!, direct.instance<ViewModelProvider.Factory>()).get(SpeedViewModel::class.java)
    }

    internal val historyAdapter by lazy {
        HistoryMoreAdapter()
    }

    /**
     * One-based page counter, overwritten by each response's `p` value.
     */
    internal var page = 1

    internal var totalPage = 1

    override fun init() {
        super.init()
        // Runs again on every unit change, rewriting both header labels.
        userViewModel.speedUnit.observe(this, {
            view!!.findViewById<TextView>(R.id.history_download).apply {
                text = getString(R.string.download_label, it.value)
            }
            view!!.findViewById<TextView>(R.id.history_upload).apply {
                text = getString(R.string.upload_label, it.value)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_data).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        view!!.findViewById<RecyclerView>(R.id.rv_data).adapter = historyAdapter
        historyAdapter.setOnLoadMore {
            loadNextPage()
        }
        initData()
    }

    fun initData() {
        page = 1
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                speedViewModel.getHistorySpeedList(page.toString())
            }
            res?.let {
                // An empty or null first page leaves the adapter's earlier rows in place.
                if (!it.list.isNullOrEmpty()) {
                    historyAdapter.setData(it.list)
                }
                // A missing or non-numeric value falls back to 1. For example, p="3" and
                // total_page="5" keep load-more on, because 3 < 5.
                page = it.p?.toIntOrNull() ?: 1
                totalPage = it.total_page?.toIntOrNull() ?: 1
                historyAdapter.setLoadMoreEnable(page < totalPage)
            }
        }
    }

    private fun loadNextPage() {
        // On the last page the counter is not advanced, so the same page is requested again.
        if (this.page < this.totalPage) {
            this.page++
        }
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                speedViewModel.getHistorySpeedList(page.toString())
            }
            res?.let {
                if (!it.list.isNullOrEmpty()) {
                    historyAdapter.addData(it.list)
                }
                page = it.p?.toIntOrNull() ?: 1
                totalPage = it.total_page?.toIntOrNull() ?: 1
                Logger.d("Adapter", "page: $page  totalPage: $totalPage")
                historyAdapter.setLoadMoreEnable(page < totalPage)
            } ?: page-- // request failed: step back to the previous page
        }
    }
}
