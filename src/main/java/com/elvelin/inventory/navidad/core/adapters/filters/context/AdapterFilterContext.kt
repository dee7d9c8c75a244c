package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

/**
 * Provides contextual data necessary for filtering adapters. This interface is intended to be passed
 * to an [com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter] to provide it with the information it needs to make its decision.
 *
 * @property loadCount The number of times ads have been loaded. Defaults to `-1` if not set.
 * @property maxCap The maximum number of ads that can be loaded. Defaults to `-1` if not set.
 * @property providerNetwork The name of the network to check for verification.
 * @property adapterIbaStatus The IBA status for the adapter.
 * @property storageCount The current number of ads in storage.
 * @property storageCap The maximum number of ads allowed in storage.
 * @property isStaticIntegration Indicates whether the adapter is part of a static integration.
 * @property isIbaAdapter Indicates whether the adapter is an IBA adapter.
 * @property adUnit The ad unit name for the filter.
 */
interface AdapterFilterContext {

    /**
     * The value -1 stands for "not set", so consumers must not treat it as a real count.
     */
    val loadCount: Int
    /**
     * The value -1 stands for "not set" here too; a comparison such as loadCount >= maxCap is true
     * when both are -1.
     */
    val maxCap: Int
    val providerNetwork: String
    val adapterIbaStatus: AdapterIbaStatus
    val storageCount: Int
    /**
     * This defaults to 1 in both builders, so code that divides by it does not meet a zero
     * default.
     */
    val storageCap: Int
    val isStaticIntegration: Boolean
    val isIbaAdapter: Boolean
    /**
     * This holds the ad unit id; TestSdkFilter lowercases it when building its debug key.
     */
    val adUnit: String
}
