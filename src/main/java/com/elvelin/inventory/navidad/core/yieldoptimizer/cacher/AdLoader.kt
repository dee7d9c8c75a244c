package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal

/**
 * Per-format load strategy. Reporting load outcome back to the cacher uses [AdLoaderCallback].
 *
 * [bind] and [notifyLoadTimeout] have no-op defaults.
 */
interface AdLoader {
    /**
     * Binds the loader to an Activity and a request context provider.
     */
    fun bind(activity: Activity?, requestContextProvider: DefaultAdLoader.RequestContextProvider?) {}

    /**
     * Loads [adCall] through [adapter] and reports the outcome via [callback].
     * [floorPriceEventData] and [externalFloorPrice] are optional and default to null.
     */
    fun load(
        adapter: AdAdapter,
        adCall: AdCall,
        floorPrice: BigDecimal?,
        callback: AdLoaderCallback,
        floorPriceEventData: Map<String, Any?>? = null,
        externalFloorPrice: BigDecimal? = null,
    )

    /**
     * Cleans up resources held for [adapter].
     */
    fun cleanup(adapter: AdAdapter)

    /**
     * Notifies the loader that the load on [adapter] timed out.
     */
    fun notifyLoadTimeout(adapter: AdAdapter) {}
}
