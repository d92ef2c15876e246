/*
 * Drives the history tab end to end on a Robolectric main screen. A helper saves a numbered series
 * of speed tests for one device, and the test then reads the rendered rows back out of the
 * RecyclerView. The list shows newest first and loads ten rows per page, so 21 saved tests need
 * three pages. The second page is first made to fail once through a shared helper, which checks
 * that the page counter does not move on. Reaching the last row then loads the third page.
 */
package com.pelnonix.netspeed.ui.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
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
class HistoryFragmentTest {

    /** Loads the device's user and saves [count] tests for it, test i downloading i * 1000 KB/s. */
    private fun seed(device: String, count: Int) {
        // Evaluated only for its getter's side effect, before any request is made.
        TestSupport.server
        // The device id must be set before loadUserIndex so that the loaded user, and every test
        // saved below, belongs to this device and not to another test's data.
        TestSupport.sp.deviceId = device
        val kodein = TestSupport.app.kodein.direct
        runBlocking {
            kodein.instance<UserViewModel>().loadUserIndex()
            // it runs from 0 to count - 1, so the downloads are 1000, 2000 … count * 1000 KB/s;
            // with 21 the newest is 21000.
            repeat(count) {
                // A null result would mean a save failed and the list would hold fewer rows than
                // the paging checks below expect.
                assertNotNull(kodein.instance<SpeedViewModel>()
                    .saveSpeed("1", "${(it + 1) * 1000}", "500", "20", "3", "1"))
            }
        }
    }

    /**
     * Null while the row at position has no bound view holder, so callers poll with runUntil
     * instead of reading once.
     */
    private fun RecyclerView.cell(position: Int, id: Int): String? =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    /** The history list and the paging step-back: a failed load-more leaves the page where it was. */
    @Test
    fun listsSavedTestsPageByPageAndRetriesTheSamePageAfterAFailedLoad() {
        // 21 tests make two full pages of ten plus one row on a third page.
        seed("c-history", 21)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.layout_history).performClick()
        assertTrue(TestSupport.runUntil { main.supportFragmentManager.findFragmentByTag("HistoryFragment")?.view != null })
        val fragment = main.supportFragmentManager.findFragmentByTag("HistoryFragment") as HistoryFragment
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv_data)
        // Both parts matter: the adapter can report ten items before row 0 is bound and its text
        // can be read.
        assertTrue(TestSupport.runUntil(15_000) { rv.adapter!!.itemCount == 10 && rv.cell(0, R.id.history_download) != null })
        // Newest first, in the user's unit (Mbps): 21000 KB/s is 168 Mbps.
        assertEquals("168.00", rv.cell(0, R.id.history_download))
        // The column header is formatted with the user's unit, so it carries the same Mbps as the
        // values.
        assertEquals(main.getString(R.string.download_label, "Mbps"),
            fragment.requireView().findViewById<TextView>(R.id.history_download).text.toString())

        // After this helper the second page has loaded, on the retry of the page that failed.
        TestSupport.failedLoadMoreRetriesTheSamePage(rv, "speed/list") { fragment.page }
        assertTrue(TestSupport.runUntil { rv.cell(10, R.id.history_download) != null })
        // Position 10 is the eleventh newest, test 11: 11000 KB/s * 8 / 1000 = 88 Mbps.
        assertEquals("88.00", rv.cell(10, R.id.history_download))

        // Scrolling near the end of 20 rows triggers the next load; the single remaining test
        // makes 21 and the counter reaches page 3.
        rv.scrollToPosition(19)
        assertTrue(TestSupport.runUntil(15_000) { rv.adapter!!.itemCount == 21 })
        assertEquals(3, fragment.page)
    }
}
