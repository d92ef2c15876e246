/*
 * Shows a paged ranking of speed-test results in a RecyclerView. init sets up the unit labels, the
 * list and the load-more callback, then initData fetches page 1 on the IO dispatcher and replaces
 * the adapter data. loadNextPage fetches later pages the same way and appends them. After each
 * reply, page and totalPage take the server's values, and these decide whether load-more stays
 * enabled.
 */
package com.pelnonix.netspeed.ui.tools

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.ui.tools.adapter.SpeedBoardMoreAdapter
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.direct
import org.kodein.di.generic.instance

/**
 * 测试网速排行
 */
class SpeedBoardsActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(
        layoutId = R.layout.activity_tool_speed_boards,
        enableTitleBar = true,
        titleBarTitle = R.string.speed_board_title,
        canBack = true
    )

    /**
     * Built on first use from the factory injected through Kodein, scoped to this activity.
     */
    private val speedViewModel: SpeedViewModel by lazy {
        (direct.instance<ViewModelProvider.Factory>()).let {
            ViewModelProvider(this, it)
        }[SpeedViewModel::class.java]
    }

    private val speedBoardAdapter by lazy {
        SpeedBoardMoreAdapter()
    }

    /**
     * Shared by initData and loadNextPage; each reply overwrites both, and a missing or
     * non-numeric value falls back to 1.
     */
    private var page = 1
    private var totalPage = 1

    override fun init() {
        super.init()

        // Re-renders both column headers whenever the unit changes, putting speedUnit.value into
        // the format strings.
        userViewModel.speedUnit.observe(this, Observer<SpeedUnit> { speedUnit ->
            findViewById<TextView>(R.id.board_upload).text = getString(R.string.upload_label, speedUnit.value)
            findViewById<TextView>(R.id.board_download).text = getString(R.string.download_label, speedUnit.value)
        })

        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_data).adapter = speedBoardAdapter
        speedBoardAdapter.setOnLoadMore {
            loadNextPage()
        }

        initData()
    }

    private fun initData() {
        page = 1
        lifecycleScope.launch {
            val data = withContext(Dispatchers.IO) {
                speedViewModel.getSpeedTopList(page.toString())
            }
            data?.let {
                // An empty or null list keeps whatever the adapter already shows.
                if (!it.list.isNullOrEmpty()) {
                    speedBoardAdapter.setData(it.list)
                }
                page = it.p?.toIntOrNull() ?: 1
                totalPage = it.total_page?.toIntOrNull() ?: 1
                // Example: p "2" with total_page "5" keeps load-more on; p "5" with total_page "5"
                // turns it off.
                speedBoardAdapter.setLoadMoreEnable(page < totalPage)
            }
        }
    }

    private fun loadNextPage() {
        // At the last page, page is not advanced, so the same page is requested again.
        if (page < totalPage) {
            page++
        }
        lifecycleScope.launch {
            val data = withContext(Dispatchers.IO) {
                speedViewModel.getSpeedTopList(page.toString())
            }
            // A null reply decrements page, undoing the advance so a later load-more asks for that
            // page again.
            data?.let {
                if (!it.list.isNullOrEmpty()) {
                    speedBoardAdapter.addData(it.list)
                }
                page = it.p?.toIntOrNull() ?: 1
                totalPage = it.total_page?.toIntOrNull() ?: 1
                Logger.d("Adapter", "page: $page  totalPage: $totalPage")
                speedBoardAdapter.setLoadMoreEnable(page < totalPage)
            } ?: page--
        }
    }

}
