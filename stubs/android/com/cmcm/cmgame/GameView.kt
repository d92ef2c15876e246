// Plain stand-in for the Cheetah (cmcm) mini-game SDK's GameView (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A plain vertical list of placeholder games, each an image and a name; a tap reports the game
 * click.
 */
class GameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    /**
     * Shows the list, loading each image through the IImageLoader given to initCmGameSdk, then
     * reports the list ready in a main-thread post, so a callback registered right after this call
     * still hears it.
     */
    fun inflate(activity: Activity) {
        removeAllViews()
        val imageSize = dp(48f)
        // The same three fixed games appear every time, whereas the real GameView lists the games
        // its SDK fetches from its service.
        for ((gameId, gameName) in PLACEHOLDER_GAMES) {
            val imageView = ImageView(activity)
            CmGameSdk.imageLoader?.loadImage(
                activity, PLACEHOLDER_IMAGE_URL, imageView, android.R.drawable.ic_menu_gallery
            )
            val nameView = TextView(activity).apply {
                text = gameName
                setPadding(dp(12f), 0, 0, 0)
            }
            val row = LinearLayout(activity).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
                addView(imageView, LayoutParams(imageSize, imageSize))
                addView(nameView)
                setOnClickListener {
                    CmGameSdk.gameClickCallback?.gameClickCallback(gameName, gameId)
                }
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        Handler(Looper.getMainLooper()).post {
            CmGameSdk.gameListReadyCallback?.onGameListReady()
        }
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    companion object {
        // Game id to name.
        private val PLACEHOLDER_GAMES = listOf(
            "placeholder_game_1" to "Game 1",
            "placeholder_game_2" to "Game 2",
            "placeholder_game_3" to "Game 3"
        )

        // A 16x16 grey PNG as a data URL, so the image loads without any network.
        private const val PLACEHOLDER_IMAGE_URL =
            "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGOYRyJgGNUwqmH4agAA/YvaEKp03T8AAAAASUVORK5CYII="
    }
}
