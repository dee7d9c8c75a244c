package com.elvelin.inventory.navidad.a11.config

import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.a11.annotation.DebugToolsApi
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import kotlinx.coroutines.flow.StateFlow

/**
 * Main interface for the configuration module.
 */
interface A11ConfigService {
    /**
     * Refreshes the configuration once.
     */
    suspend fun refreshOnce(): SiriusResult<InventoryConfig>

    /**
     * Initialize the configuration service with the appropriate mode.
     *
     * @param mode How the configuration is initialized (static, bootstrap or remote).
     */
    fun initialize(mode: ConfigInitMode)

    /**
     * Clears cached configs and optionally resets the service state.
     *
     * @param clearCache If true, clears the cached configuration
     */
    @DebugToolsApi
    fun clear(clearCache: Boolean = true)

    /**
     * Returns the available configuration or fetches it.
     */
    suspend fun getOrFetchConfig(): SiriusResult<InventoryConfig>

    /**
     * The in-memory config.
     */
    val a11Config: StateFlow<InventoryConfig?>

    /**
     * Holds the current config together with its source and whether it is provisional, so
     * observers can tell a static or cached value from a remote one.
     */
    val configState: StateFlow<ConfigState>

    /**
     * Supplies a config that takes the place of the fetched one. Meant for testing only, never
     * production code.
     */
    @DebugToolsApi
    fun setConfigOverride(config: InventoryConfig?)

    /**
     * Registers a function applied to the config to produce the transformed config. Meant for
     * testing only.
     */
    @DebugToolsApi
    fun setConfigTransformation(transformation: ((InventoryConfig) -> InventoryConfig)?)

    /**
     * The main config.
     */
    @DebugToolsApi
    val mainConfig: InventoryConfig?

    /**
     * The overriding config.
     */
    @DebugToolsApi
    val overriddingConfig: InventoryConfig?

    /**
     * The transformed config.
     */
    @DebugToolsApi
    val transformedConfig: InventoryConfig?
}
