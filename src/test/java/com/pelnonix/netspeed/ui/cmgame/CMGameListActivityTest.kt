/*
 * Opens CMGameListActivity after initAnySDK. It checks the game center title and the three listed
 * game names. It checks that the first row's placeholder image is replaced by a picture as wide as
 * its view. It checks that SDK callbacks are logged under the tag cmgamesdk_Main2Activity. A click
 * made after the activity is destroyed must not be logged.
 */
package com.pelnonix.netspeed.ui.cmgame

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cmcm.cmgame.GameView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CMGameListActivityTest {

    private fun logs() = ShadowLog.getLogsForTag("cmgamesdk_Main2Activity").map { it.msg }

    @Test
    fun showsTheGameListWithLoadedImagesAndLogsTheSdkCallbacks() {
        TestSupport.app.initAnySDK()
        val controller = Robolectric.buildActivity(CMGameListActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("游戏中心", activity.findViewById<TextView>(R.id.title_bar_title).text.toString())
        val list = activity.findViewById<GameView>(R.id.game_view)
        // Each row holds the image at child 0 and the game name at child 1.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as ViewGroup }
        assertEquals(listOf("Game 1", "Game 2", "Game 3"), rows.map { (it.getChildAt(1) as TextView).text.toString() })
        val image = rows[0].getChildAt(0) as ImageView
        // Kept so the wait can tell when the image view holds a different drawable object.
        val placeholder = image.drawable
        // CmGameImageLoader (Glide) swaps the placeholder for the loaded picture, fitted to the view.
        assertTrue(TestSupport.runUntil(15_000) { image.drawable !== placeholder })
        assertEquals(image.layoutParams.width, image.drawable.intrinsicWidth)
        assertTrue(logs().contains("onGameListReady"))

        rows[1].performClick()
        assertTrue(logs().contains("placeholder_game_2----Game 2"))
        // The activity is destroyed before the third click, so the click can be shown to leave no
        // log line.
        controller.pause().stop().destroy()
        rows[2].performClick()
        assertTrue(logs().none { it.startsWith("placeholder_game_3") })
    }
}
