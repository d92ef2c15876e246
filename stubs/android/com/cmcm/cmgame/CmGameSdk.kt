// Plain stand-in for the Cheetah (cmcm) mini-game SDK's CmGameSdk (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

import android.app.Application

/**
 * Keeps what initCmGameSdk is given and the callbacks GameView reports to.
 */
object CmGameSdk {
    internal var appInfo: CmGameAppInfo? = null
        private set
    internal var imageLoader: IImageLoader? = null
        private set
    internal var gameClickCallback: IAppCallback? = null
        private set
    internal var gamePlayTimeCallback: IGamePlayTimeCallback? = null
        private set
    internal var gameAdCallback: IGameAdCallback? = null
        private set
    internal var gameListReadyCallback: IGameListReadyCallback? = null
        private set

    /**
     * application and debug are ignored here, whereas the real SDK sets itself up with the
     * application.
     */
    fun initCmGameSdk(application: Application, appInfo: CmGameAppInfo, imageLoader: IImageLoader, debug: Boolean) {
        this.appInfo = appInfo
        this.imageLoader = imageLoader
    }

    fun setGameClickCallback(callback: IAppCallback) {
        gameClickCallback = callback
    }

    fun removeGameClickCallback() {
        gameClickCallback = null
    }

    fun setGamePlayTimeCallback(callback: IGamePlayTimeCallback) {
        gamePlayTimeCallback = callback
    }

    fun removeGamePlayTimeCallback() {
        gamePlayTimeCallback = null
    }

    fun setGameAdCallback(callback: IGameAdCallback) {
        gameAdCallback = callback
    }

    fun removeGameAdCallback() {
        gameAdCallback = null
    }

    fun setGameListReadyCallback(callback: IGameListReadyCallback) {
        gameListReadyCallback = callback
    }

    fun removeGameListReadyCallback() {
        gameListReadyCallback = null
    }
}
