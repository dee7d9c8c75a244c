/*
 * Turns a yield-optimizer config into one long-lived ad cacher, then runs each selection by
 * binding a request-context builder to the cacher's loader and suspending until the cacher reports
 * a load outcome. startSelection calls ensureInitialized under initLock. That call builds
 * components through the adapter registry and the configuration factory, then creates the loader
 * and cacher, reconfigures the existing cacher, or reuses it unchanged. The cacher, loader,
 * components and lastConfig fields are written only under initLock; the show, close and revenue
 * notifications read the current cacher without locking and do nothing when none exists. shutdown
 * clears that state so the next selection initializes again, and the companion factories connect
 * the production cacher to ad storage and lifecycle telemetry.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer

import android.app.Activity

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallOutputExt
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.A11AdLoadError
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdCacher
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdLoadCallback
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdLoader
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CachedAdObserver
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.DefaultAdLoader
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.PurgedAdObserver
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.elvelin.inventory.navidad.o7.config.AdUnit
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import java.math.BigDecimal
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [YieldOptimizer] backed by a durable [AdCacher] and its [AdLoader].
 *
 * The cacher is created on the first selection whose config yields usable components and is
 * reconfigured in place when a different config arrives. A refreshed config that fails to build
 * keeps the current components and cacher.
 */
internal class DefaultYieldOptimizer(
    private val adAdapterRegistry: AdAdapterRegistry,
    private val cacherConfigurationFactory: CacherConfigurationFactory,
    private val adLoaderFactory: AdLoaderFactory,
    private val cacherFactory: CacherFactory,
) : YieldOptimizer {
    /**
     * Created together with the cacher and never replaced by a reconfigure; startSelection rebinds
     * it to the current activity on every call.
     */
    @Volatile private var loader: AdLoader? = null

    /**
     * Read through a lambda each time the cacher reports a change, so an observer set or cleared
     * after the cacher was built still applies; when it is null the change is dropped.
     */
    @Volatile private var bestLoadedAdObserver: BestLoadedAdObserver? = null

    /** Guards creation, reconfiguration and shutdown of the cacher components. */
    private val initLock = Any()

    /**
     * Read without the lock by the notify methods, so they act on whichever cacher is current at
     * call time.
     */
    @Volatile private var cacher: AdCacher? = null

    /**
     * Null means not initialized, and ensureInitialized uses that to choose between creating and
     * reconfiguring.
     */
    @Volatile private var components: CacherComponents? = null

    /** The config the current components were built from. */
    @Volatile private var lastConfig: YieldOptimizerConfig? = null

    /**
     * Called only when a cacher is built from scratch, that is, on first use and after shutdown; a
     * reconfigure keeps the existing loader.
     */
    fun interface AdLoaderFactory {
        fun create(): AdLoader
    }

    fun interface CacherFactory {
        /**
         * @param bestLoadedAdObserver receives changes of the best loaded ad of the created cacher.
         */
        fun create(
            components: CacherComponents,
            adLoader: AdLoader,
            adUnit: AdUnits,
            adStorageController: AdStorageController,
            bestLoadedAdObserver: BestLoadedAdObserver,
        ): AdCacher
    }

    /**
     * Returns NO_ADAPTERS when nothing usable can be built and INVALID_CONFIG when building
     * throws; otherwise it suspends for exactly one cacher load and maps that outcome.
     */
    override suspend fun startSelection(
        activity: Activity,
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adStorageController: AdStorageController,
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ): AdSelectorResults {
        // This check runs before the lock is taken, so an empty adapter list never reconfigures or
        // replaces a running cacher.
        if (config.adAdapterConfigs.isEmpty()) return AdSelectorResults.NO_ADAPTERS

        // An invalid config makes component construction throw; it is reported as
        // INVALID_CONFIG instead of being propagated.
        val components = try {
            // A null result means the registry gave no factories, or the built components had no
            // factories or no ad calls; the elvis below maps that to NO_ADAPTERS.
            ensureInitialized(
                adUnit = adUnit,
                config = config,
                adUnitConfig = adUnitConfig,
                publisherAdConfig = publisherAdConfig,
                adStorageController = adStorageController,
            )
        } catch (exception: IllegalArgumentException) {
            logInternal(
                "startSelection: invalid YO config - ${exception.message}"
            )
            return AdSelectorResults.INVALID_CONFIG
        } catch (cancellation: CancellationException) {
            // java.util.concurrent.CancellationException extends IllegalStateException, so this
            // clause must come before the IllegalStateException one, or cancellation would be
            // reported as INVALID_CONFIG.
            throw cancellation
        } catch (exception: IllegalStateException) {
            logInternal(
                "startSelection: invalid YO config - ${exception::class.simpleName}: ${exception.message}"
            )
            return AdSelectorResults.INVALID_CONFIG
        }
            ?: return AdSelectorResults.NO_ADAPTERS
        // Both fields are set before ensureInitialized returns non-null, but they are read here
        // after the lock is released; a shutdown in between makes these checks throw
        // IllegalStateException.
        val localCacher = checkNotNull(cacher) { "cacher must exist after ensureInitialized" }
        val localLoader = checkNotNull(loader) { "loader must exist after ensureInitialized" }

        // One context is shared by every request this selection issues, with no selector id.
        val selectionContext = SelectionContext(
            selectorControllerContext = selectorControllerContext,
            adSelectorId = null,
            adStorageController = adStorageController,
            adType = adUnit.adUnit.type,
        )
        // Local to this call, so request indices restart at 0 for each selection: the first ad
        // call gets 0, the second 1, and so on.
        val adEpisodeIdSequence = AtomicInteger(0)

        // Builds the request context for each ad call the loader issues.
        localLoader.bind(activity) { request, floorPrice ->
            val ceil = (request.outputExt as? AdCallOutputExt.AdMob)?.ceil
            // Only AdMob output carries a waterfall ceiling; any other output type leaves ceil
            // null, so adMobWaterfallCeil is null.
            val pro = request.outputExt as? AdCallOutputExt.AdMobPro
            if (pro != null) {
                logInternal(
                    "requestContext: AdMobPro adCallID=${request.id}, " +
                        "mediationGroup='${pro.mediationGroupId}'@" +
                        "${pro.mediationGroupPrice}",
                )
            }
            val requestContext = RequestContext(
                selectionContext = selectionContext,
                requestIndex = adEpisodeIdSequence.getAndIncrement(),
                adUnit = adUnit.adUnit,
                rtbContexts = listOf(RtbContext()),
                useSplitCallbackDispatcher = true,
                blockFloorPrice = floorPrice?.toDouble(),
                adMobWaterfallCeil = ceil?.toDouble(),
                adMobProMediationGroupId = pro?.mediationGroupId,
                adMobProMediationGroupPrice = pro?.mediationGroupPrice?.toDouble(),
            ).also {
                // Tags each request with the id of the cacher that issued it.
                it.cacherId = localCacher.id
            }
            requestContext
        }
        return try {
            // Both callbacks check isActive, so a late or repeated callback after the first
            // result, or after cancellation, never resumes the continuation a second time.
            suspendCancellableCoroutine { continuation ->
                localCacher.load(selectorControllerContext.customParameters.getFloorPrice(), object : AdLoadCallback {
                    override fun onAdLoaded(adInfo: AdInfo, adapter: AdAdapter) {
                        if (continuation.isActive) continuation.resume(AdSelectorResults.FINISHED_FILL)
                    }
                    override fun onAdLoadFailed(error: A11AdLoadError) {
                        // The when is exhaustive over NoFill, Timeout and Failed, so a new error
                        // type will not compile until it is mapped.
                        val result = when (error) {
                            A11AdLoadError.NoFill -> AdSelectorResults.FINISHED_NO_FILL
                            A11AdLoadError.Timeout -> AdSelectorResults.FINISHED_TIMEOUT
                            is A11AdLoadError.Failed -> AdSelectorResults.FINISHED_FAIL
                        }
                        if (continuation.isActive) continuation.resume(result)
                    }
                })
            }
        } catch (cancellation: CancellationException) {
            // A cancelled wait returns FINISHED_INTERRUPTED instead of rethrowing, so a cancelled
            // caller still receives a result value.
            AdSelectorResults.FINISHED_INTERRUPTED
        }
    }

    /**
     * Creates the loader and cacher on first use, or reconfigures the cacher when the config
     * differs from the last applied one. A refreshed config that fails to build keeps the current
     * components; a failure on first use propagates to the caller.
     */
    private fun ensureInitialized(
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adStorageController: AdStorageController,
    ): CacherComponents? = synchronized(initLock) {
        val existingComponents = components
        // There are three cases: no components yet, a config that differs by equals from the last
        // applied one, and an equal config that reuses everything.
        when {
            existingComponents == null -> {
                // On first use, build exceptions are not caught here and reach startSelection's
                // handlers; a null build leaves every field null, so the next call tries again.
                val newComponents = buildComponents(adUnit, config, adUnitConfig, publisherAdConfig)
                    ?: return@synchronized null
                val newLoader = adLoaderFactory.create()
                // The lambda reads this.bestLoadedAdObserver on each change instead of capturing
                // its current value.
                val newCacher = cacherFactory.create(
                    newComponents,
                    newLoader,
                    adUnit.adUnit,
                    adStorageController,
                ) { bestLoadedAd ->
                    this.bestLoadedAdObserver?.onBestLoadedAdChanged(bestLoadedAd)
                }
                logInternal(
                    "ensureInitialized: adUnit=${adUnit.adUnit.id}, " +
                        "adapterFactories=${newComponents.adapterFactories.size}",
                )
                // Fields are assigned only after both factories have succeeded, so a throwing
                // factory leaves the optimizer uninitialized and free to retry.
                components = newComponents
                loader = newLoader
                cacher = newCacher
                lastConfig = config
                newComponents
            }
            config != lastConfig -> {
                // Build first and reconfigure only on success, so an invalid refresh leaves the
                // running cacher untouched.
                val newComponents = try {
                    buildComponents(adUnit, config, adUnitConfig, publisherAdConfig)
                } catch (exception: IllegalArgumentException) {
                    logInternal(
                        "ensureInitialized: invalid refreshed YO config, keeping current - ${exception.message}",
                    )
                    null
                } catch (cancellation: CancellationException) {
                    // Listed before IllegalStateException for the same subclass reason as in
                    // startSelection.
                    throw cancellation
                } catch (exception: IllegalStateException) {
                    logInternal(
                        "ensureInitialized: invalid refreshed YO config, keeping current - ${exception::class.simpleName}: ${exception.message}",
                    )
                    null
                }
                if (newComponents != null) {
                    // Only configuration, price discovery and adapter factories are passed; the
                    // loader bound by startSelection stays the same.
                    cacher?.reconfigure(
                        configuration = newComponents.configuration,
                        priceDiscovery = newComponents.priceDiscovery,
                        adapterFactories = newComponents.adapterFactories,
                    )
                    logInternal(
                        "ensureInitialized: reconfigured adUnit=${adUnit.adUnit.id}, " +
                            "adapterFactories=${newComponents.adapterFactories.size}",
                    )
                    components = newComponents
                    lastConfig = config
                    newComponents
                } else {
                    // A refresh that builds null is handled like a failed one, and lastConfig
                    // keeps the old value. The next call with the same config therefore tries the
                    // rebuild again.
                    existingComponents
                }
            }
            else -> {
                existingComponents
            }
        }
    }

    /**
     * Returns null when the registry yields no factories, or when the configuration factory's
     * result has no adapter factories or no ad calls; exceptions from either factory propagate.
     */
    private fun buildComponents(
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
    ): CacherComponents? {
        val factoriesByProvider = adAdapterRegistry.getAdAdapterFactoriesForYo(
            config = adUnitConfig,
            publisherAdConfig = publisherAdConfig,
            adCallConfigs = config.adAdapterConfigs,
        )
        if (factoriesByProvider.isEmpty()) return null
        val deps = cacherConfigurationFactory.create(
            adUnitId = adUnit.adUnit.id,
            config = config,
            adapterFactories = factoriesByProvider,
            priorityNetworks = adUnit.displayStrategy.priorityNetworks,
        )
        // For example, a config whose factories resolve but whose built configuration lists no ad
        // calls yields null, which is reported as NO_ADAPTERS.
        if (deps.adapterFactories.isEmpty() || deps.configuration.adCalls.isEmpty()) return null
        return deps
    }

    override fun notifyShowRequested() {
        // This and the other notify methods do nothing while no cacher exists, either before the
        // first selection or after shutdown.
        cacher?.markShowRequested()
    }

    override fun notifyAdShown(adProviderId: String) {
        cacher?.markAdShown(adProviderId)
    }

    override fun notifyAdClosed(adProviderId: String, onProcessed: (Boolean) -> Unit) {
        // Without an active cacher the close is acknowledged with `false`.
        cacher?.deactivateAdCall(adProviderId, onProcessed) ?: onProcessed.invoke(false)
    }

    override fun notifyAdRevenue(adProviderId: String, revenue: BigDecimal) {
        cacher?.markAdRevenue(adProviderId, revenue)
    }

    /**
     * Shuts down the cacher and clears all state, so the next [startSelection] re-initializes.
     */
    internal fun shutdown() {
        // Runs under initLock so it cannot interleave with creation or reconfiguration.
        // bestLoadedAdObserver is not cleared, so the observer carries over to the next cacher.
        synchronized(initLock) {
            cacher?.shutdown()
            cacher = null
            loader = null
            components = null
            lastConfig = null
        }
    }

    private fun logInternal(message: String) {
        YoLog.d("DefaultYieldOptimizer", message)
    }

    override fun setBestLoadedAdObserver(observer: BestLoadedAdObserver?) {
        // Takes effect immediately for an existing cacher, because the cacher's callback reads
        // this field on every change.
        bestLoadedAdObserver = observer
    }

    internal companion object {
        /** Selection id under which the cacher's ads are stored. */
        const val CACHER_SELECTION_ID: Long = 0L

        /**
         * Combines the per-config components with the shared parent scope, lifecycle provider and
         * telemetry; the main dispatcher defaults to Dispatchers.Main and can be overridden.
         */
        internal fun productionCacherFactory(
            parentScope: CoroutineScope,
            appLifecycleProvider: AppLifecycleProvider,
            lifecycleTelemetry: LifecycleTelemetryService,
            mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
        ): CacherFactory = CacherFactory { components, adLoader, adUnit, adStorageController, bestLoadedAdObserver ->
            AdCacher(
                configuration = components.configuration,
                priceDiscovery = components.priceDiscovery,
                adLoader = adLoader,
                appLifecycleProvider = appLifecycleProvider,
                adapterFactories = components.adapterFactories,
                retriever = components.retriever,
                cachedAdObserver = cachedAdObserver(adStorageController),
                purgedAdObserver = purgedAdObserver(adStorageController, lifecycleTelemetry),
                bestLoadedAdObserver = bestLoadedAdObserver,
                parentScope = parentScope,
                mainDispatcher = mainDispatcher,
                adUnit = adUnit,
                timeoutGraceEmaStore = components.timeoutGraceEmaStore,
            )
        }

        /** Hands each cached ad to the [AdStorageController]. */
        internal fun cachedAdObserver(adStorageController: AdStorageController): CachedAdObserver =
            CachedAdObserver { adapter, _, onConsumed ->
                adStorageController.addAdCallResult(adapter, onConsumed)
            }

        /** Expires a purged ad in the [AdStorageController] and emits a cache-purge lifecycle event. */
        internal fun purgedAdObserver(
            adStorageController: AdStorageController,
            lifecycleTelemetry: LifecycleTelemetryService,
        ): PurgedAdObserver = PurgedAdObserver { adapter, reason ->
            adStorageController.expireAdResultForSelection(
                CACHER_SELECTION_ID,
                adapter.adProviderId,
            )
            // Emitted after the stored result is expired, carrying the purge reason and flagged as
            // an internal metric.
            lifecycleTelemetry.emit(
                adapterLifecycleEvent(
                    "int-ad-cache-purge",
                    adapter,
                    reason,
                    isInternalMetric = true,
                ),
            )
        }

        /**
         * Every loader this factory creates uses the same task executor service.
         */
        internal fun productionAdLoaderFactory(
            taskExecutorService: TaskExecutorService,
        ): AdLoaderFactory = AdLoaderFactory {
            DefaultAdLoader(
                taskExecutorService,
            )
        }
    }
}
