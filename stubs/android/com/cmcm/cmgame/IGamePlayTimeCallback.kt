// Plain stand-in for the Cheetah (cmcm) mini-game SDK's IGamePlayTimeCallback (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

/**
 * Time spent in a game; the stand-in plays no games, so it is never called.
 */
interface IGamePlayTimeCallback {
    fun gamePlayTimeCallback(gameId: String, playTimeInSeconds: Int)
}
