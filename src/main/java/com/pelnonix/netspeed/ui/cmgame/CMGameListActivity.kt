/*
 * Shows a game list screen from the CmGameSdk library. init first fills the GameView in the
 * layout. It then registers this activity as the SDK's game-click, play-time, ad and list-ready
 * callback. onDestroy makes the matching remove call for each of those four setters. Every
 * callback only writes its arguments to the debug log under one shared tag, so nothing here reacts
 * to the events beyond logging them.
 */
package com.pelnonix.netspeed.ui.cmgame

import android.util.Log
import com.cmcm.cmgame.CmGameSdk
import com.cmcm.cmgame.GameView
import com.cmcm.cmgame.IAppCallback
import com.cmcm.cmgame.IGameAdCallback
import com.cmcm.cmgame.IGameListReadyCallback
import com.cmcm.cmgame.IGamePlayTimeCallback
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.model.ActivityProperties

class CMGameListActivity : BaseActivity(), IAppCallback, IGameAdCallback, IGamePlayTimeCallback, IGameListReadyCallback {

    /**
     * The layout shows a title bar with a back action and the game title string.
     */
    override val activityProperties = ActivityProperties(layoutId = R.layout.activity_cm_game, enableTitleBar = true, titleBarTitle = R.string.cm_game_title, canBack = true)

    override fun init() {
        super.init()
        // The view is inflated before the listeners are set, so the list exists when callbacks
        // start being registered.
        displaysCMGame()
        //初始化监听
        CmGameSdk.setGameClickCallback(this)
        CmGameSdk.setGamePlayTimeCallback(this)
        CmGameSdk.setGameAdCallback(this)
        CmGameSdk.setGameListReadyCallback(this)

    }

    private fun displaysCMGame() {
        val gameView = findViewById<GameView>(R.id.game_view)
        // GameView builds its content from the activity passed as context.
        gameView.inflate(this)
    }

    override fun gameClickCallback(gameName: String, gameID: String) {
        Log.d("cmgamesdk_Main2Activity", "$gameID----$gameName")
    }

    override fun onGameAdAction(gameId: String, adType: Int, adAction: Int, adChannel: String) {
        Log.d("cmgamesdk_Main2Activity", "onGameAdAction gameId: $gameId adType: $adType adAction: $adAction adChannel: $adChannel")
    }

    override fun gamePlayTimeCallback(gameId: String, playTimeInSeconds: Int) {
        // The play time arrives already in whole seconds and is logged as is.
        Log.d("cmgamesdk_Main2Activity", "play game ：" + gameId + "playTimeInSeconds : " + playTimeInSeconds)
    }

    override fun onGameListReady() {
        Log.d("cmgamesdk_Main2Activity", "onGameListReady")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each setter called in init has its matching remove here, once the base class has torn
        // down.
        CmGameSdk.removeGameClickCallback()
        CmGameSdk.removeGamePlayTimeCallback()
        CmGameSdk.removeGameAdCallback()
        CmGameSdk.removeGameListReadyCallback()
    }
}
