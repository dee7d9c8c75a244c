package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

/**
 * Relative width of the uniform fuzz applied to the highest cached ad price
 * before probing at it (see [HybridUniversalPriceDiscovery.next]).
 */
internal const val HIGHEST_CACHED_AD_FUZZ_PERCENT = 0.05
