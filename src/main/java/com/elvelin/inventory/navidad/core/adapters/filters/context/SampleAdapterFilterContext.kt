/*
 * Deprecated builder-based implementation of AdapterFilterContext for Java-style callers. The
 * nested Builder gathers nullable values through chained setters, and build passes them to the
 * private constructor. Each null is replaced there with the same default the DSL builder uses.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

@Deprecated(
    message = "Legacy Java-style. Use the AdapterFilterContext DSL or a Kotlin data class instead.",
    replaceWith = ReplaceWith("adapterFilterContext { /* set properties */ }"),
    level = DeprecationLevel.WARNING
)
/**
 * The constructor is private, so instances can only come from Builder.
 */
class SampleAdapterFilterContext private constructor(
    override val loadCount: Int,
    override val maxCap: Int,
    override val providerNetwork: String,
    override val adapterIbaStatus: AdapterIbaStatus,
    override val storageCount: Int,
    override val storageCap: Int,
    override val isStaticIntegration: Boolean,
    override val isIbaAdapter: Boolean,
    override val adUnit: String,
) : AdapterFilterContext {
    @Deprecated(
        message = "Legacy Java-style Builder. Use the AdapterFilterContext DSL or a Kotlin data class instead.",
        replaceWith = ReplaceWith("adapterFilterContext { /* set properties */ }"),
        level = DeprecationLevel.WARNING
    
    )
    /**
     * Every field starts as null so build can tell unset from set; passing null to a setter resets
     * that value to its default rather than failing.
     */
    class Builder {
        private var loadCount: Int? = null
        private var maxCap: Int? = null
        private var providerNetwork: String? = null
        private var adUnit: String? = null
        private var adapterIbaStatus: AdapterIbaStatus? = null
        private var storageCount: Int? = null
        private var storageCap: Int? = null
        private var isStaticIntegration: Boolean? = null
        private var isIbaAdapter: Boolean? = null

        /**
         * Each setter returns this Builder through apply, so calls chain in any order, and a later
         * call for the same field overwrites the earlier one.
         */
        fun loadCount(loadCount: Int?) = apply { this.loadCount = loadCount }
        fun maxCap(maxCap: Int?) = apply { this.maxCap = maxCap }
        /**
         * This setter is named networkName but fills providerNetwork.
         */
        fun networkName(networkName: String?) = apply { this.providerNetwork = networkName }
        fun adUnit(adUnit: String?) = apply { this.adUnit = adUnit }
        fun adapterIbaStatus(ibaStatus: AdapterIbaStatus?) = apply { this.adapterIbaStatus = ibaStatus }
        fun storageCount(storageCount: Int?) = apply { this.storageCount = storageCount }
        fun storageCap(storageCap: Int?) = apply { this.storageCap = storageCap }
        fun isStaticIntegration(isStatic: Boolean?) = apply { this.isStaticIntegration = isStatic }
        fun isIbaAdapter(isIba: Boolean?) = apply { this.isIbaAdapter = isIba }

        /**
         * Defaults are -1 for loadCount and maxCap, 0 for storageCount, 1 for storageCap, empty
         * strings, IBA_NOT_SET and false flags; for example Builder().maxCap(5).build() yields
         * maxCap 5 and loadCount -1.
         */
        fun build(): SampleAdapterFilterContext {
            return SampleAdapterFilterContext(
                loadCount = loadCount ?: -1,
                maxCap = maxCap ?: -1,
                providerNetwork = providerNetwork ?: "",
                adapterIbaStatus = adapterIbaStatus ?: AdapterIbaStatus.IBA_NOT_SET,
                storageCount = storageCount ?: 0,
                storageCap = storageCap ?: 1,
                isStaticIntegration = isStaticIntegration ?: false,
                isIbaAdapter = isIbaAdapter ?: false,
                adUnit = adUnit ?: ""
            )
        }
    }
}
