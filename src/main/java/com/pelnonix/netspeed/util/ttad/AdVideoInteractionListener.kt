/*
 * Callbacks for an ad video's lifecycle, where close, error and prepare must be implemented.
 */
package com.pelnonix.netspeed.util.ttad

interface AdVideoInteractionListener {
    fun onAdVideoBarClick() {}

    fun onAdClose()

    fun onVideoComplete() {}

    fun onIsReview() {}

    fun onVideoError()

    fun onAdPrepare()
}
