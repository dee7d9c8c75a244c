/*
 * Receives load, show, click, reward and impression events from an adapter, and saves or returns
 * extra parameters as a string-keyed map.
 */
package com.elvelin.inventory.api.adapter

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError

public interface AdProviderProxyCallback {

    public fun adLoaded()

    public fun adLoadFailed(error: AdRequestError)

    public fun adShown()

    public fun adShown(sequence: Int?)

    public fun adShowFailed(error: AdShowError)

    public fun adClosed()

    /**
     * The only event here with a default body, which does nothing, so implementers may leave it
     * out.
     */
    public fun adImpression(): Unit{}

    public fun adClicked()

    public fun adRewarded()

    public fun adBidderImpression()

    public fun saveAdditionalParams(params: Map<String, Any?>)

    public fun getAdditionalParams(): Map<String, Any?>

}
