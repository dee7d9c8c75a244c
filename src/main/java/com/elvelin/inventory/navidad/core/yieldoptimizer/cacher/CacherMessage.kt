/*
 * Defines the closed set of messages a Cacher actor takes from its mailbox, and the sealed
 * interface lets a `when` over them be exhaustive. Replies travel in callbacks carried by the
 * messages, and load results come back as messages keyed by ad call id and adapter.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import java.math.BigDecimal

/**
 * Mailbox protocol for [Cacher].
 *
 * Results are handed back through callbacks carried inside a message.
 */
internal sealed interface CacherMessage {

    /**
     * floorPrice may be null, and the outcome is delivered through callback rather than returned.
     */
    data class Load(
        val floorPrice: BigDecimal?,
        val callback: AdLoadCallback,
    ) : CacherMessage

    data class LoadResult(
        val adCallId: String,
        val adapter: AdAdapter,
        val outcome: Outcome,
    ) : CacherMessage {

        /**
         * Loaded, Failed and Timeout are the only outcomes, so matching all three covers every way
         * a load ends.
         */
        sealed interface Outcome {

            /**
             * fillPrice is nullable, so a loaded ad may carry no price.
             */
            data class Loaded(
                val adInfo: AdInfo,
                val fillPrice: BigDecimal?,
            ) : Outcome

            data class Failed(val error: AdLoaderError) : Outcome

            data object Timeout : Outcome
        }
    }

    data object ShowRequested : CacherMessage

    data class MarkShown(val adCallId: String) : CacherMessage

    data class MarkRevenue(
        val adCallId: String,
        val revenue: BigDecimal,
    ) : CacherMessage

    data class CachedAdConsumed(val adCallId: String) : CacherMessage

    data object ExpiryCheck : CacherMessage

    data object NotificationTimeoutExpired : CacherMessage

    data object GraceExpired : CacherMessage

    /**
     * onProcessed defaults to a no-op, so callers that need no Boolean reply may omit it.
     */
    data class Deactivate(
        val adCallId: String,
        val onProcessed: (Boolean) -> Unit = {},
    ) : CacherMessage

    data class ForegroundChanged(val isForeground: Boolean) : CacherMessage

    /**
     * Ends the Cacher actor. One-way; no ack.
     */
    data object Shutdown : CacherMessage

    /**
     * Applies a new configuration, price discovery and set of adapter factories.
     */
    data class Reconfigure(
        val configuration: CacherConfiguration,
        val priceDiscovery: PriceDiscovery,
        val adapterFactories: Map<String, () -> AdAdapter?>,
    ) : CacherMessage
}
