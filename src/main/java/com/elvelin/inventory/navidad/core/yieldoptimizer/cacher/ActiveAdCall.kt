/*
 * Pairs an in-flight ad call with the price it was requested at and its adapter.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal

data class ActiveAdCall(
    val adCall: AdCall,
    val requestedPrice: BigDecimal,
    val adapter: AdAdapter
)
