/*
 * Hosts five tab fragments in one container and switches between them by hiding every created
 * fragment and showing or adding the chosen one in a single transaction. The tab bar, a new
 * intent, the back button and gotoSpeedFromOther all lead to switchTabByPosition, which records
 * the shown tab in currentItem. A network observer calls userViewModel.loadUserIndex on an IO
 * coroutine each time the status changes to CONNECTED.
 */
package com.pelnonix.netspeed.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.core.constant.TabItem
import com.pelnonix.netspeed.core.constant.WhetherSpeedStart
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.view.TabLayout
import com.pelnonix.netspeed.ui.main.HistoryFragment
import com.pelnonix.netspeed.ui.main.MineFragment
import com.pelnonix.netspeed.ui.main.NetSpeedFragment
import com.pelnonix.netspeed.ui.main.SignalFragment
import com.pelnonix.netspeed.ui.main.ToolsFragment
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.generic.instance

class MainActivity : BaseActivity() {
    override val activityProperties: ActivityProperties =
        ActivityProperties(R.layout.activity_main)

    /**
     * Built on first access from the Kodein-provided factory, so the view model is only created
     * when gotoSpeedFromOther runs.
     */
    private val speedViewModel by lazy {
        ViewModelProvider(
            this,
            direct.instance<ViewModelProvider.Factory>()
        ).get(SpeedViewModel::class.java)
    }

    override fun init() {
        super.init()
        Logger.d(TAG, "init")
        // Loads only on a transition into CONNECTED: null then CONNECTED loads, but a repeated
        // CONNECTED does not, because currentNetStatus is updated on every emission.
        networkMonitor.networkStatus.observe(this, Observer {
            if (it == NetworkStatus.CONNECTED && currentNetStatus != it) {
                Logger.d(TAG, "networkStatus: $it")
                lifecycleScope.launch(Dispatchers.IO) {
                    userViewModel.loadUserIndex()
                }
            }
            currentNetStatus = it
        })
        // currentItem is still null here, so the speed tab is always added on first init.
        switchTabByPosition(TabItem.TAB_TYPE_SPEED)
        findViewById<TabLayout>(R.id.tab_layout).onClickTab = { tabItem ->
            Logger.d(TAG, tabItem.name)
            switchTabByPosition(tabItem)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.d(TAG, "onSaveInstanceState")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.d(TAG, "onNewIntent")
        // Replaces the stored intent with an empty one, so later getIntent calls see no TabItem
        // extra; the incoming intent is still read below.
        setIntent(Intent())
        intent?.let {
            // A missing extra yields 0, and toTab maps 0 or any unknown value to the speed tab.
            switchTabByClick(it.getIntExtra("TabItem", 0).toTab())
        }
    }

    fun gotoSpeedFromOther() {
        switchTabByClick(TabItem.TAB_TYPE_SPEED)
        // postValue delivers the start request asynchronously, after the tab switch has been
        // requested.
        speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_START)
    }

    private fun switchTabByClick(tabItem: TabItem) {
        // Clearing currentItem stops the early return in switchTabByPosition from skipping the
        // switch when the clicked tab is already current.
        currentItem = null
        findViewById<TabLayout>(R.id.tab_layout).clickItem(tabItem)
    }

    /**
     *  换tab时候切换fragment
     */
    private fun switchTabByPosition(tabItem: TabItem) {
        // Re-selecting the shown tab does nothing, so no empty transaction is committed.
        if (currentItem == tabItem) {
            return
        }
        val ft = supportFragmentManager.beginTransaction()
        //隐藏所有fragment
        hideFragment(ft)
        // Each branch shows the fragment if it exists, or else creates it and adds it with its
        // class simple name as the tag; a fragment is created once and then only hidden and shown.
        when (tabItem) {
            TabItem.TAB_TYPE_SPEED -> {
                netSpeedFragment?.apply {
                    ft.show(this)
                } ?: run {
                    netSpeedFragment = NetSpeedFragment()
                    ft.add(
                        R.id.container,
                        netSpeedFragment!!,
                        NetSpeedFragment::class.java.simpleName
                    )
                }
            }
            TabItem.TAB_TYPE_HISTORY -> {
                historyFragment?.let {
                    // Only the history tab refreshes its data on reshow; a newly created
                    // HistoryFragment gets no initData call here.
                    it.initData()
                    ft.show(it)
                } ?: run {
                    historyFragment = HistoryFragment()
                    ft.add(
                        R.id.container,
                        historyFragment!!,
                        HistoryFragment::class.java.simpleName
                    )
                }
            }
            TabItem.TAB_TYPE_SIGNAL -> {
                signalFragment?.apply {
                    ft.show(this)
                } ?: kotlin.run {
                    signalFragment = SignalFragment()
                    ft.add(
                        R.id.container,
                        signalFragment!!,
                        SignalFragment::class.java.simpleName
                    )
                }
            }
            TabItem.TAB_TYPE_TOOLS -> {
                toolsFragment?.apply {
                    ft.show(this)
                } ?: kotlin.run {
                    toolsFragment = ToolsFragment()
                    ft.add(
                        R.id.container,
                        toolsFragment!!,
                        ToolsFragment::class.java.simpleName
                    )
                }
            }
            TabItem.TAB_TYPE_MINE -> {
                mineFragment?.apply {
                    ft.show(this)
                } ?: kotlin.run {
                    mineFragment = MineFragment()
                    ft.add(
                        R.id.container,
                        mineFragment!!,
                        MineFragment::class.java.simpleName
                    )
                }
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Unlike commit, this does not throw if state has already been saved, but the change may
        // then be lost on restore.
        ft.commitAllowingStateLoss()
        // Set after the commit is scheduled, so later calls compare against this tab.
        currentItem = tabItem
    }

    private fun hideFragment(ft: FragmentTransaction) {
        netSpeedFragment?.apply { ft.hide(this) }
        historyFragment?.apply { ft.hide(this) }
        signalFragment?.apply { ft.hide(this) }
        toolsFragment?.apply { ft.hide(this) }
        mineFragment?.apply { ft.hide(this) }
    }

    override fun onBackPressed() {
        // From any other tab, back returns to the speed tab; only on the speed tab does back reach
        // the default handling.
        if (currentItem != TabItem.TAB_TYPE_SPEED) {
            findViewById<TabLayout>(R.id.tab_layout).clickItem(TabItem.TAB_TYPE_SPEED)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * These stay null until their tab is first selected, which is why hideFragment skips null
     * entries.
     */
    private var netSpeedFragment: NetSpeedFragment? = null
    private var historyFragment: HistoryFragment? = null
    private var signalFragment: SignalFragment? = null
    private var toolsFragment: ToolsFragment? = null
    private var mineFragment: MineFragment? = null
    private var currentItem: TabItem? = null

    private var currentNetStatus: NetworkStatus? = null
}

/**
 * Maps a stored tab value to its TabItem, with unknown values falling back to TAB_TYPE_SPEED.
 */
private fun Int.toTab(): TabItem =
    when (this) {
        TabItem.TAB_TYPE_SPEED.value -> TabItem.TAB_TYPE_SPEED
        TabItem.TAB_TYPE_HISTORY.value -> TabItem.TAB_TYPE_HISTORY
        TabItem.TAB_TYPE_SIGNAL.value -> TabItem.TAB_TYPE_SIGNAL
        TabItem.TAB_TYPE_TOOLS.value -> TabItem.TAB_TYPE_TOOLS
        TabItem.TAB_TYPE_MINE.value -> TabItem.TAB_TYPE_MINE
        else -> TabItem.TAB_TYPE_SPEED
    }
