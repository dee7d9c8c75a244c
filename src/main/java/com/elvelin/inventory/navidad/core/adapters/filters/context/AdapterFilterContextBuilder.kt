/*
 * Collects filter inputs in mutable properties that start with defaults and turns them into an
 * immutable AdapterFilterContextDataClass. The adapterFilterContext function creates a builder,
 * runs the caller's block on it, then builds. Note the renames on the way: providerNetworkName
 * becomes providerNetwork and adUnitId becomes adUnit.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

class AdapterFilterContextBuilder {
    var loadCount: Int = -1
    var maxCap: Int = -1
    var providerNetworkName: String = ""
    var adapterIbaStatus = AdapterIbaStatus.IBA_NOT_SET
    var storageCount: Int = 0
    var storageCap: Int = 1
    var isStaticIntegration: Boolean = false
    var isIbaAdapter: Boolean = false
    var adUnitId: String = ""

    fun build(): AdapterFilterContext {
        return AdapterFilterContextDataClass(
            loadCount = loadCount,
            maxCap = maxCap,
            providerNetwork = providerNetworkName,
            adapterIbaStatus = adapterIbaStatus,
            storageCount = storageCount,
            storageCap = storageCap,
            isStaticIntegration = isStaticIntegration,
            isIbaAdapter = isIbaAdapter,
            adUnit = adUnitId,
        )
    }
}

fun adapterFilterContext(
    block: AdapterFilterContextBuilder.() -> Unit
): AdapterFilterContext {
    val builder = AdapterFilterContextBuilder()
    // Any property the block leaves untouched keeps its default; an empty block gives loadCount
    // -1, maxCap -1, storageCount 0 and storageCap 1.
    builder.block()
    return builder.build()
}
