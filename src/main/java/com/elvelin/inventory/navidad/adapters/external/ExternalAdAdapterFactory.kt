/*
 * Builds ad adapters that wrap proxies made by externally supplied SDK factories. createAdapter
 * first asks the app's ad provider service for a proxy factory and creates a proxy from the
 * creation context. It then wraps that proxy in an adapter class chosen by the ad unit type. Each
 * adapter gets its own new callback dispatcher and the factory's static-integration flag. SDK
 * start-up is handed to ExternalAdapterCommons, and this factory lists no implementations and
 * never reports a match through isMatchingFactory.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.content.Context
import com.elvelin.inventory.api.adapter.AdProviderProxy
import com.elvelin.inventory.api.adapter.AdProviderProxyFactory
import com.elvelin.inventory.api.adapter.BannerAdProviderProxy
import com.elvelin.inventory.api.adapter.FullpageAdProviderProxy
import com.elvelin.inventory.api.adapter.MrecAdProviderProxy
import com.elvelin.inventory.api.adapter.NativeAdProviderProxy
import com.elvelin.inventory.api.adapter.SplashAdProviderProxy
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import javax.inject.Inject

internal class ExternalAdAdapterFactory @Inject constructor(
  private val appServices: AppServices
) : BaseAdAdapterFactory() {

  /**
   * Starts as null and is mutable; nothing in this class assigns it.
   */
  override var adNetworkId: String? = null


  /**
   * An empty set, so no implementation ids are declared through this property.
   */
  override val factoryImplementations: Set<AdAdapterFactoryImpls> = emptySet()

  override fun createAdapter(creationContext: AdapterCreationContext): AdAdapter? {

    val adType = creationContext.common.adUnit.type

    // The proxy is chosen by the adapter type, but the adapter class below is chosen by the ad
    // unit type. A rewarded-interstitial proxy is therefore wrapped by whichever adapter its unit
    // type selects.
    val proxyFactory: Pair<AdProviderProxyFactory, AdProviderProxy>? =
      when (creationContext.common.adAdapterType) {
        AdAdapterType.REWARDED_INTERSTITIAL ->
          createRwInterstitialProxyFactory(creationContext)
        else -> createProxyFactory(adType, creationContext)
      }

    // Null means no factory matched; the lookup helper has already logged the error.
    if (proxyFactory == null) return null

    // Read from the factory, not the proxy, which is why the helpers return both as a pair.
    val isStaticIntegration = proxyFactory.first.isStaticIntegration()

    // A new dispatcher is created for each adapter rather than shared between adapters.
    val callbackDispatcher = BaseAdAdapterCallbackDispatcher(appServices)

    var adapter : AdAdapter? = null

    // Each branch casts the proxy to the subtype its adapter expects; a proxy of another type
    // makes the cast throw ClassCastException. Ad types not listed fall through and leave the
    // adapter null.
    when (adType) {
      AdTypes.INTERSTITIAL -> adapter = ExternalInterstitialAdapter(
        creationContext = creationContext,
        appServices = appServices,
        adAdapterCallbackDispatcher = callbackDispatcher,
        staticIntegration = isStaticIntegration,
        proxy = proxyFactory.second as FullpageAdProviderProxy
      )
      // Only the banner adapter also needs the Banner subtype of the creation context, which is
      // cast here.
      AdTypes.BANNER -> adapter = ExternalBannerAdapter(
        creationContext = creationContext as AdapterCreationContext.Banner,
        appServices = appServices,
        adAdapterCallbackDispatcher = callbackDispatcher,
        staticIntegration = isStaticIntegration,
        proxy = proxyFactory.second as BannerAdProviderProxy
      )
      AdTypes.REWARDED -> adapter = ExternalRewardedAdapter(
        creationContext = creationContext,
        appServices = appServices,
        adAdapterCallbackDispatcher = callbackDispatcher,
        staticIntegration = isStaticIntegration,
        proxy = proxyFactory.second as FullpageAdProviderProxy
      )
      AdTypes.NATIVE -> adapter = ExternalNativeAdapter(
        creationContext = creationContext,
        appServices = appServices,
        adAdapterCallbackDispatcher = callbackDispatcher,
        staticIntegration = isStaticIntegration,
        proxy = proxyFactory.second as NativeAdProviderProxy
      )
      AdTypes.MREC -> adapter = ExternalMrecAdapter(
        creationContext = creationContext,
        appServices = appServices,
        adAdapterCallbackDispatcher = callbackDispatcher,
        staticIntegration = isStaticIntegration,
        proxy = proxyFactory.second as MrecAdProviderProxy
      )
      // Positional arguments follow the same order as the named ones in the other branches.
      AdTypes.SPLASH -> adapter = ExternalSplashAdapter(
        creationContext,
        appServices,
        callbackDispatcher,
        isStaticIntegration,
        proxy = proxyFactory.second as SplashAdProviderProxy
      )
      else -> {}
    }

    // Null for any ad type without a branch above.
    return adapter
  }

  /**
   * Searches the whole list and takes the first factory whose implementation id matches the
   * rewarded-interstitial system name and whose sdk id matches the context. If several match, list
   * order decides.
   */
  private fun createRwInterstitialProxyFactory(creationContext: AdapterCreationContext): Pair<AdProviderProxyFactory, AdProviderProxy>? {
    // Rewarded interstitial factories are registered under the rewarded ad type
    val factory = appServices.adProviderService
      .retrieveExternalSdkFactories(AdTypes.REWARDED)
      .find {
        it.getImplementationId() == AdAdapterType.REWARDED_INTERSTITIAL.systemName
            && it.getSdkId() == creationContext.common.sdkId
      }

    // The message names REWARDED because that is the type whose factories were searched.
    if (factory == null) {
      logger().error(
        "Proxy could not be created. retrieveExternalSdkFactories or proxy is null for AdType ${AdTypes.REWARDED}"
      )
      return null
    }

    // The factory creates the proxy from the context's placements, payload, isIba flag and RTB
    // server URL.
    return Pair(
      factory,
      factory.create(
        placements = creationContext.common.placements,
        payload = creationContext.common.payload,
        isIba = creationContext.common.isIba,
        serverUrl = creationContext.rtb.serverUrl
      )
    )
  }

  /**
   * Unlike the rewarded-interstitial path, a single service call filters by sdk id, ad type and
   * factory implementation id. It returns one factory or null.
   */
  private fun createProxyFactory(
    adType: AdTypes,
    creationContext: AdapterCreationContext,
  ): Pair<AdProviderProxyFactory, AdProviderProxy>? {
    val factory = appServices.adProviderService
      .retrieveExternalSdkFactories(
        sdkId = creationContext.common.sdkId,
        adType = adType,
        implementationId = creationContext.common.factoryImplId
      )

    if (factory == null) {
      logger().error(
        "Proxy could not be created. retrieveExternalSdkFactories or proxy is null for AdType $adType"
      )
      return null
    }

    return Pair(
      factory,
      factory.create(
        placements = creationContext.common.placements,
        payload = creationContext.common.payload,
        isIba = creationContext.common.isIba,
        serverUrl = creationContext.rtb.serverUrl
      )
    )
  }

  /**
   * The Boolean result is exactly what the shared helper returns.
   */
  override suspend fun initializeSdk(
    context: Context,
    adapterConfig: NavidAdConfig.AdAdapterConfig,
    adType: AdTypes
  ): Boolean {
    return ExternalAdapterCommons.initializeSdkFromConfig(
      appServices,
      context,
      adapterConfig,
      adType
    )
  }

  /**
   * Returns false for every network id and implementation.
   */
  override fun isMatchingFactory(
    adNetworkId: String,
    implementation: AdAdapterFactoryImpls
  ): Boolean = false

}
