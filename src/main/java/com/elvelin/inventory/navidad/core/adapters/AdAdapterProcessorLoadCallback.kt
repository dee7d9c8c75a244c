package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.adapter.errors.AdRequestError

/**
 * State changes that could happen as the result of loading an Ad.
 */
interface AdAdapterProcessorLoadCallback {
    /**
     * Called as soon as the [adAdapter] is loaded.
     */
    fun adLoaded(adAdapter: AdAdapter)

    /**
     * [loadError] describes the failure.
     */
    fun adLoadFailed(
        adAdapter: AdAdapter,
        loadError: AdRequestError,
    )
}
