/*
 * Checks the speed leaderboard screen. The test first loads the user index and saves 21 speed
 * results through the app's view models, so there is more than one page of rows. It then opens
 * SpeedBoardsActivity and waits for the first page of 10 to bind. It passes the list to
 * TestSupport to check that a failed load-more leaves the page counter where the retry asks for
 * the same page, after which row 11 appears.
 */
package com.pelnonix.netspeed.ui.tools

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeedBoardsActivityTest {

    /**
     * Null until the row at position is bound to a view holder, so callers poll this rather than
     * read it once.
     */
    private fun RecyclerView.rank(position: Int): String? =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.board_rank)?.text?.toString()

    /**
     * Read by reflection. It is passed on as a lambda, so TestSupport gets the current value each
     * time it asks, not a copy taken once.
     */
    private val SpeedBoardsActivity.page: Int
        get() = javaClass.getDeclaredField("page").run { isAccessible = true; getInt(this@page) }

    /** The leaderboard and the paging step-back: after a failed load-more the next one asks for the same page. */
    @Test
    fun listsTheLeaderboardPageByPageAndRetriesTheSamePageAfterAFailedLoad() {
        TestSupport.server
        TestSupport.sp.deviceId = "c-boards"
        val kodein = TestSupport.app.kodein.direct
        runBlocking {
            kodein.instance<UserViewModel>().loadUserIndex()
            // Each of the 21 saves must return non-null, so the leaderboard query has rows to page
            // through.
            repeat(21) { assertNotNull(kodein.instance<SpeedViewModel>().saveSpeed("2", "${it + 1}", "1", "20", "3", "1")) }
        }
        val boards = Robolectric.buildActivity(SpeedBoardsActivity::class.java).setup().get()
        val rv = boards.findViewById<RecyclerView>(R.id.rv_data)
        // itemCount can reach 10 before the holders are bound, so the rank text is checked too.
        assertTrue(TestSupport.runUntil(15_000) { rv.adapter!!.itemCount == 10 && rv.rank(0) != null })
        assertEquals("1", rv.rank(0))

        TestSupport.failedLoadMoreRetriesTheSamePage(rv, "speed/top") { boards.page }
        assertTrue(TestSupport.runUntil { rv.rank(10) != null })
        assertEquals("11", rv.rank(10))
    }
}
