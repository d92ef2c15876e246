// Plain stand-in for the Cheetah (cmcm) mini-game SDK's IGameAdCallback (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

/**
 * An ad event inside a game; the stand-in plays no games, so it is never called.
 */
interface IGameAdCallback {
    fun onGameAdAction(gameId: String, adType: Int, adAction: Int, adChannel: String)
}
