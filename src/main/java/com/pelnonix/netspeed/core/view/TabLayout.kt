/*
 * Builds a five-tab bar from an inflated layout, keeps exactly one tab view selected and reports
 * tab changes through onClickTab. The init block collects the tab text views in a fixed order,
 * selects the speed tab, then attaches click handlers that route each tab container into
 * clickItem. Both user taps and programmatic calls pass through clickItem, which is where the
 * selection state changes.
 */
package com.pelnonix.netspeed.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.constant.TabItem
import com.pelnonix.netspeed.core.constant.TabItem.TAB_TYPE_HISTORY
import com.pelnonix.netspeed.core.constant.TabItem.TAB_TYPE_MINE
import com.pelnonix.netspeed.core.constant.TabItem.TAB_TYPE_SIGNAL
import com.pelnonix.netspeed.core.constant.TabItem.TAB_TYPE_SPEED
import com.pelnonix.netspeed.core.constant.TabItem.TAB_TYPE_TOOLS
import com.pelnonix.netspeed.core.extension.getLayoutInflater
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener

class TabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the owner after construction; the initial clickItem call in init runs while this is
     * still null, so that first selection is not reported.
     */
    var onClickTab: ((item: TabItem) -> Unit)? = null

    private var currentItem: TabItem = TAB_TYPE_SPEED
    private var clickItem: TabItem = TAB_TYPE_SPEED

    private val tabItems by lazy {
        mutableListOf<View>()
    }

    init {
        // initial view
        context.getLayoutInflater().inflate(R.layout.view_main_tab, this, true)

        // The order here must match each TabItem's value, because clickItem indexes this list with
        // it.
        tabItems.add(findViewById<TextView>(R.id.tv_speed))
        tabItems.add(findViewById<TextView>(R.id.tv_history))
        tabItems.add(findViewById<TextView>(R.id.tv_signal))
        tabItems.add(findViewById<TextView>(R.id.tv_tools))
        tabItems.add(findViewById<TextView>(R.id.tv_mine))
        clickItem(TAB_TYPE_SPEED)

        // 点击速度
        findViewById<RelativeLayout>(R.id.layout_speed).setOnSingleClickListener {
            // Taps on the already active tab are ignored, so the callback fires only on a real
            // change; direct calls to clickItem have no such guard.
            if (currentItem == TAB_TYPE_SPEED)
                return@setOnSingleClickListener
            clickItem(TAB_TYPE_SPEED)
        }

        findViewById<RelativeLayout>(R.id.layout_history).setOnSingleClickListener {
            if (currentItem == TAB_TYPE_HISTORY)
                return@setOnSingleClickListener
            clickItem(TAB_TYPE_HISTORY)
        }

        findViewById<RelativeLayout>(R.id.layout_signal).setOnSingleClickListener {
            if (currentItem == TAB_TYPE_SIGNAL)
                return@setOnSingleClickListener
            clickItem(TAB_TYPE_SIGNAL)
        }

        findViewById<RelativeLayout>(R.id.layout_tools).setOnSingleClickListener {
            if (currentItem == TAB_TYPE_TOOLS)
                return@setOnSingleClickListener
            clickItem(TAB_TYPE_TOOLS)
        }

        findViewById<RelativeLayout>(R.id.layout_mine).setOnSingleClickListener {
            if (currentItem == TAB_TYPE_MINE)
                return@setOnSingleClickListener
            clickItem(TAB_TYPE_MINE)
        }
    }

    fun clickItem(item: TabItem = TAB_TYPE_SPEED) {
        clickItem = item
        onClickTab?.invoke(item)

        // Deselecting the old tab before selecting the new one means that when both are the same
        // item, as in the init call with the speed tab, it ends up selected.
        tabItems[currentItem.value].isSelected = false
        tabItems[item.value].isSelected = true

        currentItem = clickItem
    }
}
