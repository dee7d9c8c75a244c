/*
 * Contract for a pricing strategy: next picks an ad call and its price, update reports each result
 * back, clearState resets progress.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

public interface PriceDiscovery {
    public fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>?

    public fun update(
        adCallId: String,
        requestedPrice: BigDecimal,
        result: AdCallResult,
    )

    public fun clearState()

    /**
     * Defaults to null, so a strategy with nothing to report need not override it.
     */
    public fun makeEventData(outputExt: AdCallOutputExt? = null): Map<String, Any?>? = null
}
