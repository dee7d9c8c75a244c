package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CacherConfiguration
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.TimeoutGraceEma
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.SimpleRetriever

/**
 * Bundles the components a cacher is built from: its configuration, price discovery,
 * adapter factories keyed by name, the retriever and an optional timeout grace store.
 */
internal data class CacherComponents(
    val configuration: CacherConfiguration,
    val priceDiscovery: PriceDiscovery,
    val adapterFactories: Map<String, (() -> AdAdapter?)>,
    val retriever: AdCacheRetriever = SimpleRetriever(),
    val timeoutGraceEmaStore: TimeoutGraceEma.Store? = null,
)
