/*
 * isMatchingFactory tells whether this factory serves a given network id and implementation, and
 * createAdapter builds an adapter from a creation context or returns null.
 */
package com.elvelin.inventory.navidad.core.factories

import android.content.Context
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

interface AdAdapterFactory {
    fun createAdapter(creationContext: AdapterCreationContext): AdAdapter?
    fun isMatchingFactory(
        adNetworkId: String,
        implementation: AdAdapterFactoryImpls
    ): Boolean

    suspend fun initializeSdk(
        context: Context,
        adapterConfig: NavidAdConfig.AdAdapterConfig,
        adType: AdTypes,
    ): Boolean {
        // Factories that do not override this report false.
        return false
    }
}
