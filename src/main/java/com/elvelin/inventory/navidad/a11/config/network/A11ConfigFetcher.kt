package com.elvelin.inventory.navidad.a11.config.network

import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.a11.annotation.DebugToolsApi
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import kotlinx.coroutines.flow.SharedFlow

/**
 * Interface for fetching and parsing the inventory config.
 */
interface A11ConfigFetcher {


    /**
     * Settings applied when fetching the config.
     */
    data class FetchPolicy(
        val immediateRetryDelayMs: Long = 100L,
    )


    /**
     * Fetches and parses a configuration, returning a result object.
     *
     * @param policy The [FetchPolicy] to apply when fetching the configuration.
     * @param variant Optional string to specifying config variants.
     * @return [SiriusResult] containing [InventoryConfig] on success, or a [SiriusError] on failure.
     */
    suspend fun fetchConfig(
        policy: FetchPolicy = FetchPolicy(),
        variant: String? = null
    ): SiriusResult<InventoryConfig>


    /**
     * Parses static config JSON into an [InventoryConfig] object.
     *
     * @param json The JSON string to parse.
     * @return [SiriusResult] containing [InventoryConfig] on success, or a [SiriusError] on failure.
     */
    fun parseStaticConfig(json: String): SiriusResult<InventoryConfig>


    /**
     * Events emitted by config fetches.
     */
    @DebugToolsApi
    val events: SharedFlow<Event>


    /**
     * Represents events that can occur during config fetching.
     */
    sealed interface Event {
        /**
         * Emitted when a fetch operation completes successfully.
         */
        data object OnFetchSuccess : Event

        /**
         * Emitted when a fetch operation fails.
         *
         * @property error The [SiriusError] describing the failure.
         */
        data class OnFetchFailure(val error: SiriusError) : Event
    }
}
