package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.felis.base.logger.client
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactory
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.toLegacyAdAdapterConfig
import com.elvelin.inventory.navidad.di.annotation.AdapterFactory
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import javax.inject.Inject

import timber.log.Timber

/**
 * Builds ad adapters for an ad unit from its config, choosing a factory per adapter config and
 * skipping any whose factory or adapter is missing or disabled.
 */
class AdAdapterRegistryImpl
@Inject
constructor(
  private val factories: Set<@JvmSuppressWildcards AdAdapterFactory>?,
  @param:AdapterFactory.External private val defaultFactory: AdAdapterFactory?,
  @param:AdapterFactory.ExternalBidding private val defaultBiddingFactory: AdAdapterFactory?,
  @param:AdapterFactory.Rtb private val rtbAdAdapterFactory: AdAdapterFactory?,
  private val filterFactory: AdAdapterFilterFactory,
  private val lifecycleTelemetry: LifecycleTelemetryService,
) : AdAdapterRegistry {

  // Ad unit ids already logged as missing adapters, so each unit is reported at most once for the
  // life of this registry.
  private val reportedAdUnitMissingAdapters = mutableListOf<String>()

  private companion object {
    @Deprecated("Will be removed after YO refactored out.")
    const val YO_SELECTOR_ID = "yield_optimizer"
  }

  override fun getAdAdapters(
    config: NavidAdConfig.AdUnitConfig,
    publisherAdConfig: PublisherAdConfig,
    adSelectors: AdSelectors,
    taskExecutorService: TaskExecutorService,
  ): List<AdAdapter> {
    logger().debug("getAdAdapters() - Entry")
    // Selector config is looked up by the selector's system name; a unit with no entry for it gets
    // no adapters.
    val adSelectorConfig = config.adSelectorConfigs[adSelectors.systemName]
    if (adSelectorConfig == null) {
      logger().debug("No selector configuration")
      return emptyList()
    }

    val missingAdProviders = mutableListOf<String>()
    val adAdapters = mutableListOf<AdAdapter>()
    adSelectorConfig.adAdapterConfigs.forEach { adAdapterConfig ->
      val type = AdAdapterFactoryImpls.convertFromBeToType(adAdapterConfig.factoryImplementation)
      // getAdapterFactory returns defaultFactory when nothing matches, so null here means no
      // factory at all, not merely no match.
      val factory = getAdapterFactory(adAdapterConfig, type)
      if (factory == null) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
        return@forEach
      }
      // Prepare filters
      val adFilterInstances = filterFactory.createInstanceList(adAdapterConfig)
      val creationContext = AdapterCreationContext.createFrom(
        publisherAdConfig = publisherAdConfig,
        adAdapterConfig = adAdapterConfig,
        adSelectorConfig = adSelectorConfig,
        adapterFilters = adFilterInstances,
        )
      val adapter = factory.createAdapter(creationContext)
      if (adapter == null) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
      }
      else {
        // A disabled adapter is left out of the result but still emits a filtered telemetry event,
        // unlike a null adapter, which is only logged as missing.
        if(adapter.disabled != null) {
          Timber.client("adapters").d("${adAdapterConfig.adProviderId} adapter is disabled and therefore skipped. " + adapter.disabled?.message)
          reportAdRequestFiltered(adapter, config.id)
        } else {
          adAdapters.add(adapter)
        }
      }
    }
    // Missing providers are logged only the first time for a given ad unit id, across all three
    // lookup methods, since they share this list.
    if (missingAdProviders.isNotEmpty() && !reportedAdUnitMissingAdapters.contains(config.id)) {
      reportedAdUnitMissingAdapters.add(config.id)
      logger()
        .info(
          marker = LogMarkers.COMMON.marker,
          msg =
            "${config.id} is missing adapter implementations for: $missingAdProviders",
        )
    }
    logger().debug("getAdAdapters(AdAdapters - $adAdapters) - Exit")
    return adAdapters
  }

  // Same flow as the selector-based overload, but takes adapter configs from the block item and
  // uses the given selector config directly.
  override fun getAdAdapters(blockItemConfig: NavidAdConfig.BlockItemConfig,
                             config: NavidAdConfig.AdUnitConfig,
                             publisherAdConfig: PublisherAdConfig,
                             adSelectorConfig: NavidAdConfig.AdSelectorConfig,
                             taskExecutorService: TaskExecutorService): List<AdAdapter> {

    val missingAdProviders = mutableListOf<String>()
    val adAdapters = mutableListOf<AdAdapter>()
    blockItemConfig.adAdapterConfigs.forEach { adAdapterConfig ->
      val type = AdAdapterFactoryImpls.convertFromBeToType(adAdapterConfig.factoryImplementation)
      val factory = getAdapterFactory(adAdapterConfig, type)
      if (factory == null) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
        return@forEach
      }
      // Prepare filters
      val adFilterInstances = filterFactory.createInstanceList(adAdapterConfig)
      val creationContext = AdapterCreationContext.createFrom(
        publisherAdConfig = publisherAdConfig,
        adAdapterConfig = adAdapterConfig,
        adSelectorConfig = adSelectorConfig,
        adapterFilters = adFilterInstances,
      )
      val adapter = factory.createAdapter(creationContext)
      if (adapter == null) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
      }
      else {
        if(adapter.disabled != null) {
          Timber.client("adapters").d("${adAdapterConfig.adProviderId} adapter is disabled and therefore skipped. " + adapter.disabled?.message)
          reportAdRequestFiltered(adapter, config.id)
        } else {
          adAdapters.add(adapter)
        }
      }

    }
    if (missingAdProviders.isNotEmpty() && !reportedAdUnitMissingAdapters.contains(config.id)) {
      reportedAdUnitMissingAdapters.add(config.id)
      logger()
        .info(
          marker = LogMarkers.COMMON.marker,
          msg =
            "${config.id} is missing adapter implementations for: $missingAdProviders",
        )
    }
    return adAdapters
  }

  // Returns one lazy builder per provider id so each call makes a new adapter; a later config with
  // the same provider id replaces the earlier builder.
  override fun getAdAdapterFactoriesForYo(
    config: NavidAdConfig.AdUnitConfig,
    publisherAdConfig: PublisherAdConfig,
    adCallConfigs: List<AdCallConfig>,
  ): Map<String, () -> AdAdapter?> {
    logger().debug("getAdAdapterFactoriesForYo() - Entry")
    val missingAdProviders = mutableListOf<String>()
    val adCallIdFactories = mutableMapOf<String, () -> AdAdapter?>()
    // All other selector settings keep their defaults
    val adSelectorConfig =
      NavidAdConfig.AdSelectorConfig(YO_SELECTOR_ID)
    adCallConfigs.forEach { adCallConfig ->
      val adAdapterConfig = adCallConfig.toLegacyAdAdapterConfig()
      // A blank provider id is counted as missing and never reaches factory lookup.
      if (adAdapterConfig.adProviderId.isBlank()) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
        return@forEach
      }
      val type = AdAdapterFactoryImpls.convertFromBeToType(adAdapterConfig.factoryImplementation)
      val factory = getAdapterFactory(adAdapterConfig, type)
      if (factory == null) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
        return@forEach
      }
      // Each invocation builds a fresh creation context with new filter instances
      val adapterFactory = {
        factory.createAdapter(
          AdapterCreationContext.createFrom(
            publisherAdConfig = publisherAdConfig,
            adAdapterConfig = adAdapterConfig,
            adSelectorConfig = adSelectorConfig,
            adapterFilters = filterFactory.createInstanceList(adAdapterConfig),
          ),
        )
      }
      // One adapter is built up front only to test that the factory yields an enabled adapter;
      // that instance is dropped and callers get the builder.
      val adapter = adapterFactory()
      if (adapter == null) {
        missingAdProviders.add(adAdapterConfig.adProviderId)
      }
      else if(adapter.disabled != null) {
        Timber.client("adapters").w("${adAdapterConfig.adProviderId} adapter is disabled and therefore skipped. " + adapter.disabled?.message)
        reportAdRequestFiltered(adapter, config.id)
      } else {
        adCallIdFactories[adAdapterConfig.adProviderId] = adapterFactory
      }
    }
    if (missingAdProviders.isNotEmpty() && !reportedAdUnitMissingAdapters.contains(config.id)) {
      reportedAdUnitMissingAdapters.add(config.id)
      logger()
        .info(
          marker = LogMarkers.COMMON.marker,
          msg =
            "${config.id} is missing adapter implementations for: $missingAdProviders",
        )
    }
    logger().debug("getAdAdapterFactoriesForYo(adCallIds=${adCallIdFactories.keys}) - Exit")
    return adCallIdFactories
  }

  // Emits "int-ad-request-filtered" with the filter reason; does nothing when the adapter is not
  // disabled.
  private fun reportAdRequestFiltered(adAdapter: AdAdapter, adUnitId: String) {
    // If report ad filtered data is not null then report the event
    adAdapter.disabled?.let { disabled ->
      lifecycleTelemetry.emit(
        adapterLifecycleEvent(
          adAdapter = adAdapter,
          eventId = "int-ad-request-filtered",
          filterReason = disabled.filterReason
        )
      )
    }
  }

  // Lookup order is injected factories, then the bidding default, then the RTB factory, then the
  // plain default; the first match wins.
  private fun getAdapterFactory(
    adapterConfig: NavidAdConfig.AdAdapterConfig,
    implementation: AdAdapterFactoryImpls
  ): AdAdapterFactory? {
    val sdkId = adapterConfig.sdkId
    factories?.forEach { factory ->
      if(factory.isMatchingFactory(sdkId, implementation)) {
        return factory
      }
    }

    defaultBiddingFactory?.takeIf { it.isMatchingFactory(sdkId, implementation) }?.let {
      return it
    }

    rtbAdAdapterFactory?.takeIf { it.isMatchingFactory(sdkId, implementation) }?.let {
      return it
    }

    // Returned without a matching check, so it catches every config the others reject; null only
    // when it is not injected.
    return defaultFactory
  }
}
