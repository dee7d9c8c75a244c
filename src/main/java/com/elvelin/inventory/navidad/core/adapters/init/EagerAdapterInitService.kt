package com.elvelin.inventory.navidad.core.adapters.init

import android.content.Context
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.toLegacyAdAdapterConfig
import com.elvelin.inventory.navidad.di.annotation.AdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdapterInitType
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Eagerly initializes ad network SDKs in the background as soon as the SDK config arrives,
 * without waiting for the first ad request.
 *
 * Called for all ad units delivered in each config update.
 * Per-adapter idempotency ensures each unique (sdkId, factoryImplementation) pair
 * triggers at most one initialization attempt at a time.
 *
 * Gate: [InventoryConfig.adapterInitType] == [AdapterInitType.EAGER] must be set
 * in the delivered config.
 */
@Singleton
class EagerAdapterInitService @Inject constructor(
	private val context: Context,
	private val appServices: AppServices,
	private val factories: Set<@JvmSuppressWildcards AdAdapterFactory>?,
	@AdapterFactory.External private val defaultFactory: AdAdapterFactory?,
	@AdapterFactory.ExternalBidding private val defaultBiddingFactory: AdAdapterFactory?,
	@AdapterFactory.Rtb private val rtbAdAdapterFactory: AdAdapterFactory?,
) {

	// Single-fire gate: only start observing once per process lifetime.
	// Config updates are just another ConfigState emission — no re-subscription needed.
	private var started = false

	// Tracks (sdkId, factoryImplementation) pairs that have already had initializeSdk called.
	// Prevents double-init when the same SDK appears in multiple ad units across config refreshes.
	private val attempted: MutableSet<Pair<String, String>> = ConcurrentHashMap.newKeySet()

	/**
	 * Starts observing the config state and, when [AdapterInitType.EAGER] is active,
	 * initializes any new ad network SDKs from all ad units in the delivered config.
	 *
	 * Waits for the ad provider service to finish loading providers before the first
	 * config collection.
	 *
	 * Safe to call multiple times — only starts the collector once.
	 */
	fun start() {
		if (started) return
		// Set before the launch, so a repeat call returns at once even while the first collector
		// is still waiting for providers.
		started = true

		appServices.taskExecutorService.scope.launch {
			// Providers must be loaded before isMatchingFactory() is called in initializeNewNetworks().
			appServices.adProviderService.awaitProvidersLoaded()

			appServices.configService.configState.collect { state ->
				val config = state.config ?: return@collect
				if (config.adapterInitType == AdapterInitType.EAGER) {
					initializeNewNetworks(this, config)
				} else {
					logger().debug("SDK_INIT: Eager adapter init disabled by config (aIT=${config.adapterInitType})")
				}
			}
		}
	}

	/**
	 * Scans every ad unit in [config] for adapter configs and kicks off
	 * [AdAdapterFactory.initializeSdk] for any SDK that hasn't been attempted yet.
	 */
	private fun initializeNewNetworks(scope: CoroutineScope, config: InventoryConfig) {
		val adapterConfigs = activeAdapterConfigs(config)

		// The list may repeat the same pair across ad units and blocks. The attempted key
		// collapses the repeats.
		for ((adapterConfig, adUnitType) in adapterConfigs) {
			val key = adapterConfig.sdkId to adapterConfig.factoryImplementation
			// add() both checks and claims the key before the launch, so a pair seen again in the
			// same list or in a later emission is skipped while its first attempt is still
			// running.
			if (!attempted.add(key)) continue

			// Each init runs in its own child coroutine of the collector, so a slow SDK does not
			// hold up the other pairs or the next config emission.
			scope.launch {
				try {
					val resolvedFactory = resolveFactory(adapterConfig)
					if (resolvedFactory == null) {
						logger().debug("SDK_INIT: No factory for ${adapterConfig.sdkId}/${adapterConfig.factoryImplementation} - skipping eager init")
						return@launch
					}

					logger().info("SDK_INIT: Eager init PROMPTED for ${adapterConfig.sdkId}/${adapterConfig.factoryImplementation}")
					// The application context is preferred, so SDKs do not keep a shorter-lived
					// context alive. If it is null, the injected context is used.
					val appContext = context.applicationContext ?: context
					val initialized = resolvedFactory.initializeSdk(appContext, adapterConfig, adUnitType)
					if (initialized) {
						logger().info("SDK_INIT: Eager init ATTEMPTED for ${adapterConfig.sdkId}/${adapterConfig.factoryImplementation}")
					} else {
						logger().debug("SDK_INIT: Eager init NOT ATTEMPTED for ${adapterConfig.sdkId}/${adapterConfig.factoryImplementation} - will retry on next config")
						// Removing the key lets the next config emission try this pair again. The
						// catch below does not remove it, so a pair whose init throws stays
						// claimed for the rest of the process.
						attempted.remove(key)
					}
				} catch (t: Throwable) {
					logger().error("SDK_INIT: Eager init for ${adapterConfig.sdkId} threw: ${t.message}")
				}
			}
		}
	}

	/**
	 * Flattens the legacy and the new config representations into
	 * (NavidAdConfig.AdAdapterConfig, AdTypes) pairs.
	 */
	private fun activeAdapterConfigs(config: InventoryConfig): List<Pair<NavidAdConfig.AdAdapterConfig, AdTypes>> {
		// Duplicates are kept. Legacy entries come first, then the converted yield optimizer
		// entries.
		val result = mutableListOf<Pair<NavidAdConfig.AdAdapterConfig, AdTypes>>()

		// Legacy path — NavidAdConfig.adUnits carries AdTypes directly
		config.legacyConfig.adUnits.forEach { adUnit ->
			val adUnitType = adUnit.type
			adUnit.adSelectorConfigs.forEach { (_, selectorConfig) ->
				selectorConfig.adAdapterConfigs.forEach { result += it to adUnitType }
				// Entries in block configs are collected as well as the selector's direct adapter
				// configs.
				selectorConfig.blockConfig?.blockConfigs?.forEach { block ->
					block.adAdapterConfigs.forEach { result += it to adUnitType }
				}
			}
		}

		// Config path — yield optimizer adapter configs converted to the legacy form
		config.configAdUnits.forEach { configAdUnit ->
			val adUnitType = configAdUnit.adUnit.type
			configAdUnit.yieldOptimizerConfig?.adAdapterConfigs?.forEach { configAdapterConfig ->
				result += configAdapterConfig.toLegacyAdAdapterConfig() to adUnitType
			}
		}

		return result
	}

	private fun resolveFactory(adapterConfig: NavidAdConfig.AdAdapterConfig): AdAdapterFactory? {
		// Converted once here and reused by every isMatchingFactory check below.
		val factoryImpl = AdAdapterFactoryImpls.convertFromBeToType(adapterConfig.factoryImplementation)

		// Scan injected factories first
		for (factory in factories.orEmpty()) {
			// The first match wins, so the order of the injected set decides between factories
			// that claim the same pair.
			if (factory.isMatchingFactory(adapterConfig.sdkId, factoryImpl)) {
				return factory
			}
		}

		// Fall back to the bidding, then the RTB, then the default factory
		if (defaultBiddingFactory?.isMatchingFactory(adapterConfig.sdkId, factoryImpl) == true) {
			return defaultBiddingFactory
		}

		if (rtbAdAdapterFactory?.isMatchingFactory(adapterConfig.sdkId, factoryImpl) == true) {
			return rtbAdAdapterFactory
		}

		// Returned without a matching check, so any pair that no other factory claims falls
		// through to it. A null result only happens when this factory was not injected.
		return defaultFactory
	}
}
