// Plain stand-in for the Cheetah (cmcm) mini-game SDK's IGameListReadyCallback (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

/**
 * GameView has shown its game list.
 */
interface IGameListReadyCallback {
    fun onGameListReady()
}
