/*
 * Keeps one HashMap of factories per ad type, keyed by the pair of SDK id and implementation id,
 * and sends every factory call through getList to pick the map. Permission providers go into a
 * single list in the order they are added. A CompletableDeferred links markProvidersLoaded to
 * awaitProvidersLoaded, so waiters resume once the first mark arrives and later waiters return at
 * once.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.inventory.api.adapter.AdProviderPermissions
import com.elvelin.inventory.api.adapter.AdProviderProxyFactory
import com.elvelin.inventory.api.core.AdTypes
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred

class AdProviderServiceImpl @Inject constructor() : AdProviderService {

    private val bannerProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val interstitialProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val rewardedProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val nativeProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val splashProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val mrecProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val autoNewsProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val manualNewsProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val dreamBubbleProxyProviders: HashMap<Pair<String, String>, AdProviderProxyFactory> = HashMap()

    private val externalPermissionsProviders: ArrayList<AdProviderPermissions> = ArrayList()

    private val providersLoaded = CompletableDeferred<Unit>()

    override fun retrieveExternalSdkFactories(adType: AdTypes): List<AdProviderProxyFactory> {
        // Copies the values into a new list, ordered by HashMap iteration rather than by
        // registration.
        return ArrayList(getList(adType).values)
    }

    override fun retrieveExternalSdkFactories(
        sdkId: String,
        adType: AdTypes,
        implementationId: String
    ): AdProviderProxyFactory? {
        // The Pair order must stay (sdkId, implementationId) to match the key built in
        // addExternalSdkFactory.
        return getList(adType)[Pair(sdkId, implementationId)]
    }

    override fun addExternalSdkFactory(factory: AdProviderProxyFactory) {
        // Registering a second factory with the same ad type, SDK id and implementation id
        // replaces the first.
        getList(factory.getAdType())[Pair(factory.getSdkId(), factory.getImplementationId())] = factory
    }

    override fun addExternalPermissionsProvider(provider: AdProviderPermissions) {
        externalPermissionsProviders.add(provider)
    }

    override fun retrieveExternalPermissionsProviders(): List<AdProviderPermissions> {
        // Returns the backing list itself, so callers see providers added later.
        return externalPermissionsProviders
    }

    override suspend fun awaitProvidersLoaded() {
        providersLoaded.await()
    }

    override fun markProvidersLoaded() {
        // Only the first call completes the deferred; later calls have no effect.
        providersLoaded.complete(Unit)
    }

    /**
     * Only the six listed ad types have a map; any other throws UnsupportedOperationException, so
     * registering or looking up a factory for it fails.
     */
    private fun getList(adType: AdTypes): MutableMap<Pair<String, String>, AdProviderProxyFactory> =
        when (adType) {
            AdTypes.BANNER -> bannerProxyProviders
            AdTypes.INTERSTITIAL -> interstitialProxyProviders
            AdTypes.REWARDED -> rewardedProxyProviders
            AdTypes.NATIVE -> nativeProxyProviders
            AdTypes.SPLASH -> splashProxyProviders
            AdTypes.MREC-> mrecProxyProviders
            else -> throw UnsupportedOperationException("Unrecognized ad type ${adType.id}")
        }
}
