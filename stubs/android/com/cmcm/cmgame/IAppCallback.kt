// Plain stand-in for the Cheetah (cmcm) mini-game SDK's IAppCallback (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

/**
 * A tap on a game in GameView.
 */
interface IAppCallback {
    fun gameClickCallback(gameName: String, gameID: String)
}
