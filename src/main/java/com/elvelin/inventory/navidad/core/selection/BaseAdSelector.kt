/*
 * Provides the shared frame for ad selectors. startSelection checks that adapters exist, records a
 * start timestamp, hands the actual work to startSelector, which subclasses override, and reports
 * start, failure and finish through lifecycle telemetry. startSelection writes the appServices
 * field and selectorStartedTimestamp, which the stop-condition path and the finished event read
 * later. startSelection therefore has to run before either of those gives useful output.
 * getActiveStopConditions orders the conditions that currently hold and emits a stopped event
 * naming the leading one. getBidderCreativeSupportApis collects creative APIs from RTB data
 * consumer adapters.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity

import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.RtbDataConsumerAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logMarker
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import java.util.concurrent.TimeUnit

abstract class BaseAdSelector(
    private val taskExecutorService: TaskExecutorService,
    selectorTimeoutSecs: Int
) : AdSelector {

    /**
     * Converted once at construction, so a timeout of 5 seconds gives 5000 milliseconds.
     */
    override val selectorTimeoutMillis = TimeUnit.SECONDS.toMillis(selectorTimeoutSecs.toLong())

    /**
     * Zero until the started event is sent; each later run overwrites it, so it only describes the
     * most recent selection.
     */
    protected var selectorStartedTimestamp: Long = 0

    /**
     * Returns null while no start time has been recorded, and the finished event then carries no
     * processing time; otherwise it returns elapsed wall-clock time, e.g. started at 1000 and read
     * at 1750 gives 750.
     */
    protected fun millisSinceSelectorStarted(): Long? {
        if (selectorStartedTimestamp <= 0) {
            return null
        }
        return selectorStartedTimestamp?.let { System.currentTimeMillis() - it }
    }

    /**
     * Stored by startSelection so sendAdSelectorStoppedEvent can reach telemetry; while it is
     * still null, the stopped event is not emitted.
     */
    protected var appServices: AppServices? = null
    var adStorageController: AdStorageController? = null

    override val adSelectorId: String
        get() = adSelectorType.systemName

    @Throws(InterruptedException::class)
    override fun startSelection(
        activity: Activity, adUnitConfig: NavidAdConfig.AdUnitConfig, adAdapters: List<AdAdapter>,
        stopConditions: List<StopCondition>,
        adSelectorProcessors: List<AdSelectorProcessor>?,
        adStorageController: AdStorageController, appServices: AppServices,
        selectorControllerContext: SelectorControllerContext
    ): AdSelectorResults? {
        this.appServices = appServices
        // With no adapters the run ends early: only the start-failed event goes out, no start
        // timestamp is recorded and no finished event follows.
        if (adAdapters.isEmpty()) {
            sendAdSelectorStartFailedEvent(appServices, selectorControllerContext)
            return AdSelectorResults.NO_ADAPTERS
        }

        // The started event records the timestamp before the subclass work begins, so the
        // processing time in the finished event covers all of startSelector.
        sendAdSelectorStartedEvent(appServices, selectorControllerContext)
        val adSelectorResult = startSelector(
            activity, adAdapters, stopConditions, adStorageController,
            appServices, selectorControllerContext
        )
        sendAdSelectorFinishedEvent(appServices, selectorControllerContext, adSelectorResult)
        return adSelectorResult
    }

    /**
     * Hook for subclasses; this default does no selection and returns null, which makes the
     * finished event report a null result reason.
     */
    @Throws(InterruptedException::class)
    open fun startSelector(
        activity: Activity, adAdapters: List<AdAdapter>,
        stopConditions: List<StopCondition>,
        adStorageController: AdStorageController,
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext
    ): AdSelectorResults? {
        return null
    }

    // Conditions stopped with fill come first, in reverse order, followed by the rest
    override fun getActiveStopConditions(
        selectionContext: SelectionContext, stopConditions: List<StopCondition>
    ): List<StopCondition> =
        stopConditions.asSequence()
            .filter { stopCondition -> stopCondition.isStopped(selectionContext) }
            .onEach { stoppedStopCondition ->
                logStopCondition(selectionContext, stoppedStopCondition.name)
            }
            .partition { it.isStoppedWithFill() }
            .let {
                // Both partitions empty means no condition reported itself stopped, and no stopped
                // event is sent in that case.
                if (it.first.isEmpty() && it.second.isEmpty()) {
                    logger().debug("No stop condition met")
                    return listOf()
                } else {
                    // Example: stopped conditions A(fill), B, C(fill) in input order give C, A, B,
                    // so the stopped event names the last fill-stopped condition, or the first
                    // non-fill one when none stopped with fill.
                    val activeStopConditions = it.first.reversed() + it.second
                    sendAdSelectorStoppedEvent(selectionContext, activeStopConditions)
                    return activeStopConditions
                }
            }

    /**
     * Only adapters that are RtbDataConsumerAdapter and return non-null creative APIs contribute;
     * among duplicates by networkId, the first in list order is kept.
     */
    fun getBidderCreativeSupportApis(adAdapters: List<AdAdapter>): List<CreativeApi> = adAdapters
        .mapNotNull { (it as? RtbDataConsumerAdapter)?.getCreativeApis() }
        .distinctBy { creativeApis -> creativeApis.networkId }

    private fun sendAdSelectorStartFailedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext
    ) {
        val message = AdSelectorResults.NO_ADAPTERS.reason

        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selector-start-failed", adUnit = selectorControllerContext.adUnit,
                selectionId = selectorControllerContext.selectionId,
                selectorId = adSelectorId, failReason = message
            )
        )
        logger().debug("startSelection(AdSelectorResults - NO_ADAPTERS) - Exit")
    }

    private fun sendAdSelectorStartedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext
    ) {
        selectorStartedTimestamp = System.currentTimeMillis()
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selector-started", adUnit = selectorControllerContext.adUnit,
                selectionId = selectorControllerContext.selectionId,
                selectorId = adSelectorId
            )
        )
    }

    private fun sendAdSelectorFinishedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
        adSelectionResults: AdSelectorResults?
    ) {
        val finishedEvent = selectorLifecycleEvent(
            eventName = "int-selector-finished", adUnit = selectorControllerContext.adUnit,
            selectionId = selectorControllerContext.selectionId,
            selectorId = adSelectorId, processingTime = millisSinceSelectorStarted(),
            adLoadResult = adSelectionResults?.reason
        )

        appServices.lifecycleTelemetry.emit(finishedEvent)
        logger().debug("startSelection(AdSelectorResults - ${adSelectionResults?.name}) - Exit")
    }

    private fun sendAdSelectorStoppedEvent(
        selectionContext: SelectionContext, activeStopConditions: List<StopCondition>
    ) {
        // first() relies on a non-empty list, which getActiveStopConditions ensures by checking
        // both partitions before calling this.
        appServices?.lifecycleTelemetry?.emit(
            selectorLifecycleEvent(
                eventName = "int-selector-stopped",
                adUnit = selectionContext.selectorControllerContext.adUnit,
                selectionId = selectionContext.selectionId,
                selectorId = adSelectorType.systemName,
                stopCondition = activeStopConditions.first().name.id
            )
        )
    }

    private fun logStopCondition(
        selectionContext: SelectionContext, stopCondition: StopConditions
    ) {
        logger().info(
            selectionContext.selectorControllerContext.adUnit.type.logMarker,
            "Stop condition: $stopCondition"
        )
    }

    fun getTaskExecutorService(): TaskExecutorService = taskExecutorService
}
