// Plain stand-in for the Cheetah (cmcm) mini-game SDK's CmGameAppInfo (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

/**
 * The app's registration with the game SDK.
 */
class CmGameAppInfo {
    var appId: String = ""
    var appHost: String = ""
}
