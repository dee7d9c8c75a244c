/*
 * Waits briefly in the background for an adapter's revenue data, emits an ad-revenue telemetry
 * event when enough data is present, then hands the adapter's AdInfo to a callback on the main
 * thread. The work runs in the task executor's scope, so the caller returns at once and the
 * callback fires later.
 */
package com.elvelin.inventory.navidad.core.events.types

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.sirius.api.AdInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

fun dispatchWithWait(
    appServices: AppServices,
    adAdapter: BaseAdAdapter,
    postAdInfoEvent: (AdInfo) -> Unit,
) {
    appServices.taskExecutorService.scope.launch {
        // With a context, the wait ends at the first non-null revenue or after 3000 ms, whichever
        // comes first, and the value itself is discarded. Without one, it sleeps a fixed 2700 ms.
        if (adAdapter.requestContext != null) {
            // Wait for the revenue data to arrive, but not longer than the timeout
            withTimeoutOrNull(3000L) {
                adAdapter.requestContext!!
                    .revenue
                    .filterNotNull()
                    .first()
            }
        } else {
            delay(2700L)
        }

        // Re-read the request context after waiting and report what is missing.
        val reqCtx = adAdapter.requestContext
        if (reqCtx == null) {
            logger().w("AdInfo - dispatchWithWait() - RequestContext is missing!")
        }
        val revenueParams = reqCtx?.extraParams
        if (revenueParams == null) {
            logger().w("AdInfo - dispatchWithWait() - Revenue params are missing!")
        }
        val adInfo = adAdapter.adInfo

        // Track Ad Revenue if we have the relevant info
        if (reqCtx != null && adInfo.adImpressionValue != null) {
            val revenueEvent =
                adapterLifecycleEvent(
                    "adp-ad-revenue",
                    adAdapter,
                    success = true,
                )
            appServices.lifecycleTelemetry.emit(revenueEvent)
        } else {
            logger().e("No revenue data, skipping ad revenue event!")
        }

        // Runs on every path, so the callback gets the AdInfo even when revenue was skipped.
        appServices.taskExecutorService.executeTaskOnMainThread {
            postAdInfoEvent(adInfo)
        }
    }
}

private fun logger(): Timber.Tree = Timber.internal("ad-info")

val modularAdTypes = listOf(AdTypes.BANNER, AdTypes.MREC, AdTypes.NATIVE)
