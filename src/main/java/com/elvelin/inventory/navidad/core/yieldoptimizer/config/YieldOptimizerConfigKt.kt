/*
 * Maps the newer AdCallConfig onto the legacy NavidAdConfig.AdAdapterConfig, renaming fields such
 * as networkId to sdkId and adCall to adProviderId and passing the rest through.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import kotlin.time.DurationUnit

/**
 * A null adapterLoadTimeout stays null, and any other value is given as whole seconds.
 */
internal fun AdCallConfig.toLegacyAdAdapterConfig(): NavidAdConfig.AdAdapterConfig =
    NavidAdConfig.AdAdapterConfig(
        sdkId = networkId,
        adProviderId = adCall,
        factoryImplementation = factoryImplementation,
        filterList = filterList,
        placement = placement,
        adapterLoadTimeoutSecs = adapterLoadTimeout?.toInt(DurationUnit.SECONDS),
        valuationMethod = valuationMethod,
        ext = ext,
        priceTarget = priceTarget,
        isDataSharingAllowed = isDataSharingAllowed,
        adAdapterType = adapterType,
        isIba = isIba,
        creativeContentType = creativeContentType,
    )
