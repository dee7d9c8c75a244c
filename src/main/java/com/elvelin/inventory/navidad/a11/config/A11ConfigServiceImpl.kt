package com.elvelin.inventory.navidad.a11.config

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.`internal`
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.api.errors.valueOrNull
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

open class A11ConfigServiceImpl @Inject constructor(
    private val appContext: Context,
    private val fetcher: A11ConfigFetcher,
    private val persistence: A11ConfigPersistence,
    private val variantStore: A11ConfigVariantStore,
    private val scheduler: A11ConfigWorkScheduler,
    @param:DefaultCoroutineScope private val appScope: CoroutineScope = MainScope(),
    @param:IoCoroutineDispatcher private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : A11ConfigService {

    companion object Companion {
        /**
         * Fallback refresh interval used by `refreshConfigIfNeeded()` when the config
         * does not specify one. Default: 1 hour.
         */
        const val CONFIG_EXPIRATION_MS: Long = 60 * 60 * 1000L

        /** Default auto-refresh periodic interval. Default: 1 hour */
        val DEFAULT_REFRESH_INTERVAL: Duration = 1.hours
        /** Default auto-refresh retry interval. Default: 5 seconds */
        val DEFAULT_RETRY_BACKOFF_INTERVAL: Duration = 5.seconds
    }

    override var mainConfig: InventoryConfig? = null

    override var overriddingConfig: InventoryConfig? = null

    override var transformedConfig: InventoryConfig? = null

    private var configTransformation: ((InventoryConfig) -> InventoryConfig)? = null

    private val mutex = Mutex()
    private var staticConfigMode = false
    private val nowMs: () -> Long = { System.currentTimeMillis() }

    // MARK: - StateFlows
    private val _a11Config = MutableStateFlow<InventoryConfig?>(null)
    override val a11Config: StateFlow<InventoryConfig?> = _a11Config.asStateFlow()

    private val _configState = MutableStateFlow(ConfigState())
    override val configState: StateFlow<ConfigState> = _configState.asStateFlow()

    // MARK: - Initialization

    override fun initialize(mode: ConfigInitMode) {
        log("initialize(${mode::class.simpleName}) - Entry")

        when (mode) {
            ConfigInitMode.Remote -> {
                restoreConfigFromCache()
                launchInitialFetch()
                observeAndTriggerRefreshOnStart()
            }
            is ConfigInitMode.Bootstrap -> {
                // Configure the main config in the precise order it should be applied.
                if (!restoreConfigFromCache()) {
                    seedStaticConfig(mode.json)
                }
                launchInitialFetch()
                observeAndTriggerRefreshOnStart()
            }
            is ConfigInitMode.StaticOnly -> {
                // Set before seeding so the published static config is not marked provisional and
                // the fetch paths short-circuit.
                staticConfigMode = true
                // StaticOnly never fetches, so any refresh workers left from an earlier mode are
                // cancelled.
                scheduler.cancelAllWorkers()
                seedStaticConfig(mode.json)
            }
        }

        log("initialize - Exit")
    }

    override fun setConfigOverride(config: InventoryConfig?) {
        overriddingConfig = config
        // Notify flow observers of the new config.
        val configToPublish = overriddingConfig ?: transformedConfig ?: mainConfig
        // The source is kept as before, because only the published value changes, not where the
        // main config came from.
        publish(configToPublish, _configState.value.source)
    }

    // Apply config transforms before dependencies get the config.
    override fun setConfigTransformation(transformation: ((InventoryConfig) -> InventoryConfig)?) {
        configTransformation = transformation
        // Call with the current config if present to apply the config transformation and
        // push the new config to clients.
        // This handles the case where setConfigTransformation is called after the config
        // is initially set.
        setConfigValue(this.mainConfig)
    }

    // MARK: - Manual trigger (for entitlement flows)

    override suspend fun getOrFetchConfig(): SiriusResult<InventoryConfig> {
        return mutex.withLock {
            // Returns whatever is currently published, which may be an override or a transformed
            // config, without fetching.
            a11Config.value?.let { SiriusResult.Success(it) } ?: run {
                if (staticConfigMode) {
                    SiriusResult.Failure(SiriusError(code = ConfigCode.PARSE_FAILED))
                } else {
                    fetchConfig()
                }
            }
        }
    }

    /** One-shot config refresh — bypasses freshness check, updates flows and persistence on success. */
    override suspend fun refreshOnce(): SiriusResult<InventoryConfig> {
        return mutex.withLock {
            if (staticConfigMode) {
                a11Config.value
                    ?.let { SiriusResult.Success(it) }
                    ?: SiriusResult.Failure(SiriusError(code = ConfigCode.PARSE_FAILED))
            } else {
                val result = fetcher.fetchConfig(variant = variantStore.variant)
                // Only a success updates state. A failure here schedules no retry, unlike
                // fetchConfig.
                result.valueOrNull()?.let(::setConfig)
                result
            }
        }
    }

    override fun clear(clearCache: Boolean) {
        overriddingConfig = null
        // Overrides are dropped first so the published value becomes null rather than falling back
        // to the override.
        setConfigValue(null, ConfigSource.NONE)
        if (clearCache) {
            // Without clearCache the persisted config stays and will be restored on the next
            // initialize.
            persistence.clear()
        }
    }

    /** Refresh if expired. Called on ON_START lifecycle, safe to call anytime. */
    internal suspend fun refreshConfigIfNeeded() {
        mutex.withLock {
            if (staticConfigMode) return
            val state = _configState.value
            val config = state.config

            if (config == null) {
                fetchConfig()
                return
            }

            // With a 30-minute interval and lastFetchedAt = 1,000 ms, the config counts as fresh
            // until nowMs() exceeds 1,801,000 ms.
            val refreshIntervalMs = config.configRefreshInterval?.inWholeMilliseconds
                ?: CONFIG_EXPIRATION_MS
            // Provisional state is only set by a Bootstrap static seed, so that config is always
            // refetched here whatever its timestamp. Otherwise a config still inside its interval
            // is only rescheduled, not fetched.
            val isConfigRefreshable = !state.isProvisional
                && nowMs() <= config.lastFetchedAt + refreshIntervalMs
            if (isConfigRefreshable) {
                scheduleConfigRefresh(config)
                return
            }

            // Refresh
            fetchConfig()
        }
    }

    // MARK: - Internal: Startup

    /** Fetch config in background — updates flows + persistence on success. */
    private fun launchInitialFetch() {
        appScope.launch(ioDispatcher) {
            // Holding the mutex serialises this fetch with lifecycle refreshes and manual calls,
            // so two fetches never run at once.
            mutex.withLock {
                fetchConfig()
            }
        }
    }

    /**
     * Underlying fetch + state-update logic. Called within the mutex by [getOrFetchConfig] (lazy path),
     * [refreshConfigIfNeeded] and the initial fetch.
     */
    private suspend fun fetchConfig(): SiriusResult<InventoryConfig> {
        // Callers must hold the mutex. This function does not lock it itself.
        val result = try {
            fetcher.fetchConfig(variant = variantStore.variant)
        } catch (e: Throwable) {
            // Rethrow cancellation so a cancelled refresh job stops instead of being reported as a
            // fetch failure and scheduling a retry.
            if (e is CancellationException) throw e
            val currentConfig = a11Config.value
            // A thrown error is treated like a generic failure: a retry is scheduled and
            // FETCH_FAILED_UNKNOWN is returned.
            scheduler.scheduleImmediateRefresh(
                context = appContext,
                backoffDelay = currentConfig?.configRetryInterval ?: DEFAULT_RETRY_BACKOFF_INTERVAL
            )
            return SiriusResult.Failure(
                SiriusError(code = ConfigCode.FETCH_FAILED_UNKNOWN)
            )
        }

        when (result) {
            is SiriusResult.Success -> setConfig(newConfig = result.value)
            is SiriusResult.Failure -> {
                val currentConfig = a11Config.value
                when (result.error.code) {
                    ConfigCode.APP_KEY_MISMATCH -> {
                        // With no current config, the periodic refresh is based on now, so it
                        // fires one full interval later, 1 hour by default.
                        val baseFetchTimeMs = currentConfig?.lastFetchedAt ?: nowMs()
                        scheduler.schedulePeriodicRefresh(
                            context = appContext,
                            lastFetchEpochMs = baseFetchTimeMs,
                            refreshInterval = currentConfig?.configRefreshInterval
                                ?: DEFAULT_REFRESH_INTERVAL
                        )
                    }

                    // No retry is scheduled for this code.
                    ConfigCode.INVALID_HOST_URL -> {}
                    else -> scheduler.scheduleImmediateRefresh(
                        context = appContext,
                        backoffDelay = currentConfig?.configRetryInterval
                            ?: DEFAULT_RETRY_BACKOFF_INTERVAL
                    )
                }
            }
        }

        return result
    }

    // MARK: - Internal: Static seed

    /** Parse and seed a static config. */
    private fun seedStaticConfig(json: String) {
        when (val parseResult = fetcher.parseStaticConfig(json)) {
            is SiriusResult.Success -> setConfigValue(parseResult.value, ConfigSource.STATIC)
            is SiriusResult.Failure -> {
                log("initialize - Static config parse failed: ${parseResult.error.code.id} — ${parseResult.error.throwable?.message}")
                Timber.client("init")
                    .e("init(): staticConfig could not be parsed. ${parseResult.error.code.id}")
            }
        }
    }

    // MARK: - Internal: Restore from cache

    /**
     * Restore config from local persistence.
     *
     * @return `true` if a cached A11 config was successfully restored; `false` otherwise.
     */
    private fun restoreConfigFromCache(): Boolean {
        val cached = persistence.load() ?: return false
        setConfigValue(cached, ConfigSource.CACHED)
        return true
    }

    // MARK: - Internal: Config update + side effects

    /**
     * Apply a fully-fetched config from the network:
     * update flows, persist to cache, save variant, and schedule the next auto-refresh.
     */
    private fun setConfig(newConfig: InventoryConfig?) {
        log("setConfig(non-null=${newConfig != null}) - Entry")
        logV("setConfig($newConfig)")

        // A null config resets the source to NONE. Nothing is persisted and no refresh is
        // scheduled.
        if (newConfig == null) {
            setConfigValue(null, ConfigSource.NONE)
        } else {
            setConfigValue(newConfig, ConfigSource.REMOTE)
            // Only remote configs are persisted and schedule refreshes. Cached and static configs
            // go through setConfigValue alone.
            persistence.save(newConfig)
            // Later fetches request the variant returned by this config.
            variantStore.variant = newConfig.variant
            scheduleConfigRefresh(newConfig)
        }

        log("setConfig - Exit")
    }

    /**
     * Apply a new config by:
     * 1. Set the `mainConfig`
     * 2. Apply the optional `configTransformation` callback.
     * 3. Set the `transformedConfig` to the transformed config. (The transformed config may be null.)
     * 4. Publish the config changes to external interested parties. (The published config may be null.)
     *
     * @param config This config is not yet transformed. If null, the config will be set to null as well.
     */
    private fun setConfigValue(
        config: InventoryConfig?,
        source: ConfigSource = _configState.value.source
    ) {
        mainConfig = config
        // The transformation applies only to the main config. An override is published as is,
        // untransformed.
        transformedConfig = config?.let { configTransformation?.invoke(it) }

        val configDescription = when {
            overriddingConfig != null -> "overrideConfig"
            transformedConfig != null -> "transformedConfig"
            else -> "mainConfig"
        }
        // Precedence is override, then transformed, then main. Keep this identical to
        // setConfigOverride.
        val configToPublish = overriddingConfig ?: transformedConfig ?: mainConfig

        logV("Setting config: $configDescription $configToPublish")

        publish(configToPublish, source)
    }

    /** Publish to all StateFlows. */
    private fun publish(config: InventoryConfig?, source: ConfigSource) {
        _a11Config.value = config
        _configState.value =
            ConfigState(config, source, isProvisional = source == ConfigSource.STATIC && !staticConfigMode)

        log("Active config: source=$source, provisional=${_configState.value.isProvisional}, variant=${config?.variant}")
    }

    // MARK: - Internal: Scheduling

    private fun scheduleConfigRefresh(newConfig: InventoryConfig) {
        scheduler.schedulePeriodicRefresh(
            context = appContext,
            lastFetchEpochMs = newConfig.lastFetchedAt,
            refreshInterval = newConfig.configRefreshInterval ?: DEFAULT_REFRESH_INTERVAL
        )
    }


    // MARK: - Lifecycle

    protected open fun observeAndTriggerRefreshOnStart() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            var refreshJob: Job? = null

            override fun onStart(owner: LifecycleOwner) {
                scheduler.isEnabled = true
                // The local copy allows the null and active check on a stable value.
                val refreshJob = refreshJob
                // A refresh still running from an earlier start is reused rather than launching a
                // second one.
                if (refreshJob != null && refreshJob.isActive) {
                    return
                }
                this.refreshJob = appScope.launch(ioDispatcher) {
                    refreshConfigIfNeeded()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                // Cancelling the job ends a pending refresh when the app goes to the background,
                // and the scheduler is disabled with it.
                refreshJob?.cancel()
                scheduler.isEnabled = false
            }
        })
    }

    // MARK: - Logging

    private fun log(log: String) {
        Timber.internal("conf").d("[ConfigService] $log")
    }

    private fun logV(log: String) {
        Timber.internal("conf").v("[ConfigService] $log")
    }
}
