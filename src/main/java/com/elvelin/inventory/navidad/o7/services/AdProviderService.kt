/*
 * Contract for registering and looking up ad provider proxy factories per ad type, collecting
 * permission providers, and signalling once that providers have finished loading.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.inventory.api.adapter.AdProviderPermissions
import com.elvelin.inventory.api.adapter.AdProviderProxyFactory
import com.elvelin.inventory.api.core.AdTypes

interface AdProviderService {

    fun retrieveExternalSdkFactories(adType: AdTypes): List<AdProviderProxyFactory>

    fun retrieveExternalSdkFactories(
        sdkId: String,
        adType: AdTypes,
        implementationId: String
    ): AdProviderProxyFactory?

    fun addExternalSdkFactory(factory: AdProviderProxyFactory)

    fun addExternalPermissionsProvider(provider: AdProviderPermissions)

    fun retrieveExternalPermissionsProviders(): List<AdProviderPermissions>

    /**
     * Suspends until markProvidersLoaded has been called.
     */
    suspend fun awaitProvidersLoaded()

    fun markProvidersLoaded()
}
