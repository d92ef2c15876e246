/*
 * Drives the app screen by screen in one Robolectric run. It starts the local API server on port
 * 18080 and gives the device an Android id. It then builds each activity up to the resumed state,
 * lets the main looper run for about three seconds, saves a PNG of the decor view and follows the
 * next activity the app asked to start. The loop ends when no start is pending or after 20
 * screens. The server stops even if a screen throws.
 */
package com.pelnonix.netspeed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import apiserver.ApiServer
import com.pelnonix.netspeed.ui.WelcomeActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example, not a test: it plays the host's part. It starts the API server replacement,
 * launches the launcher activity as the launcher would, starts each activity the app starts in
 * turn, and writes a PNG of every screen reached. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val server = ApiServer.start(18080)
        // A real device has an Android id; Robolectric leaves it unset.
        android.provider.Settings.Secure.putString(
            RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.Secure.ANDROID_ID, "start-device"
        )
        val folder = File("target/screens").apply { mkdirs() }
        // Matches what a launcher sends, so the welcome screen sees a launcher start.
        var intent: Intent? = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity::class.java)
        var count = 0
        try {
            // The cap of 20 screens stops a cycle of screens from looping forever.
            while (intent != null && count < 20) {
                val activity = Robolectric.buildActivity(
                    Class.forName(intent.component!!.className) as Class<Activity>, intent
                ).setup().get()
                run(3000)
                // Files are numbered from 01 in visit order, as in 01-WelcomeActivity.png.
                val file = File(folder, "%02d-%s.png".format(++count, activity.javaClass.simpleName))
                screenshot(activity.window.decorView, file)
                println("screen: ${file.absolutePath}")
                // nextStartedActivity removes and returns the oldest pending start, so only one
                // start per screen is followed.
                intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the main looper run for about the given time while background replies arrive. */
    private fun run(millis: Long) {
        // For 3000 ms this gives 30 rounds. Each round advances the looper's clock by 100 ms and
        // sleeps 20 ms of real time so background threads can reply.
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun screenshot(view: View, file: File) {
        // 1080 by 1920 px is the 360 by 640 dp configuration at xxhdpi's density of 3.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
