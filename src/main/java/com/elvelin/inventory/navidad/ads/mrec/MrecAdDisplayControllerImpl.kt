/*
 * Drives an Mrec ad from stored results into a host container. show records the publisher callback
 * and host view, then queues showAd on the sequential executor only when the display state
 * resolves to DISPLAYING. showAd takes the current ad unit result, turns a READY result into a
 * fresh show with retrieval and telemetry events, and hands the adapter to the container
 * choreographer. A click marks the result ENDING; when storage reports an added result, an ENDING
 * result becomes COMPLETED and the next ad is shown if the container is still displaying. Show
 * failures expire the stored result and let the lifecycle listener decide on a retry, while
 * closeMrecAd hides and cleans the container and drops the callback.
 */
package com.elvelin.inventory.navidad.ads.mrec

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.ads.util.adcontainer.AdContainerChoreographer
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.adapters.dispatcher.storedBaseline
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.ContainerDisplayStates
import com.elvelin.inventory.navidad.core.common.running.DisplayStateController
import com.elvelin.inventory.navidad.core.display.AdDisplayController
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger
import kotlinx.coroutines.launch

open class MrecAdDisplayControllerImpl(
    private val adStorageController: AdStorageController,
    adDisplayRegistry: AdDisplayRegistry,
    adUnitResultProcessor: AdUnitResultProcessor,
    taskExecutorService: TaskExecutorService,
    appServices: AppServices,
    private val adContainerChoreographer: AdContainerChoreographer<MrecAdAdapter>,
    val displayStateController: DisplayStateController,
    override val adUnit: AdUnits
) : AdDisplayController(
    adDisplayRegistry,
    adUnitResultProcessor,
    taskExecutorService,
    appServices
), MrecAdDisplayController {

    /**
     * Subscribes once per instance in the executor's scope, so every result added to storage calls
     * onAddResultAdded while that collection runs.
     */
    init {
        taskExecutorService.scope.launch {
            adStorageController.onResultAdded.collect {
                onAddResultAdded()
            }
        }
    }

    override fun show(activity: Activity, hostView: A11ModalHostView, o7AdsShowCallback: O7AdsShowCallback?) {
        logger().info(LogMarkers.getFor(adUnit), "show")
        // Callers must be on the main thread; the callback and host view are stored here before
        // any queued task reads them.
        taskExecutorService.ensureMainThread()
        this.o7AdsShowCallback = o7AdsShowCallback
        adContainerChoreographer.setHostView(
            activity = activity,
            hostView = hostView
        )
        // Only a DISPLAYING outcome of switching to SHOW queues an ad; any other resulting state,
        // such as a paused container, returns early with the callback and host view still stored
        // but nothing queued.
        when(displayStateController.setAndGet(ContainerDisplayStates.SHOW)) {
            ContainerDisplayStates.DISPLAYING -> {
                // showAd runs on the sequential executor, so it is ordered with onAddResultAdded
                // and retry tasks that also read and change the ad unit result.
                taskExecutorService.executeTaskSequentially {
                    showAd()
                }
            }
            else -> {
                logger().debug("$adUnit Mrec in paused state - Exit")
                return
            }

        }

        logger().debug("show() - Exit")
    }

    override fun close() {
        // Public close always emits the dismissed telemetry event; closeMrecAd(false) skips it.
        closeMrecAd(emitDismissedEvent = true)
    }

    override fun adShown(adAdapter: AdAdapter) {
        super.adShown(adAdapter)
        // Offline ads still go through the base adShown but are not reported to the lifecycle
        // listener.
        if (adAdapter.isOfflineAd().not()) {
            adShowLifecycleListener?.onAdDisplayed(adAdapter.adProviderId)
        }
    }

    override fun adClicked(adAdapter: AdAdapter) {
        super.adClicked(adAdapter)

        logger().debug("adClicked() - Entry")

        val adUnitResult = retrieveAdUnitResult(false)
        if(adUnitResult == null) {
            logger().debug("adClicked() - ad unit result null - Exit")
            return
        }

        // ENDING is the only state onAddResultAdded acts on, so a click is what lets the next
        // added result rotate in a new ad.
        adUnitResult.state = AdUnitResultStates.ENDING
        adUnitResultProcessor.onUpdateAdUnitResult(
            adUnit,
            adUnitResult
        )

        logger().debug("adClicked() - Exit")
    }

    override fun adShowFailed(adAdapter: AdAdapter?, error: SiriusError) {
        taskExecutorService.ensureMainThread()
        val providerId = adAdapter?.adProviderId
        logger().info(LogMarkers.getFor(adUnit), "Ad show failed: ${providerId ?: "null"} [$error]")
        val listener = adShowLifecycleListener
        // Without an adapter, a provider id or a listener there is no retry path, so the publisher
        // callback gets the failure directly on the current thread.
        if (adAdapter == null || providerId == null || listener == null) {
            o7AdsShowCallback?.onAdShowFailed(
                adInfo = adAdapter?.adInfo,
                error = error,
                params = AdCallbackParams.from(adAdapter)
            )
            return
        }

        // The failed provider's stored result is expired, with selection id 0, before the listener
        // decides whether to retry.
        adStorageController.expireAdResultForSelection(
            selectionId = 0L,
            adAdapterId = providerId,
        )

        // When the listener answers true, showAd runs again as a retry, which skips fireAdNotReady
        // and the api-ad-show event; if that retry finds no result it returns false and the
        // original error is sent to the publisher on the main thread. An answer of false reports
        // the error on the main thread at once.
        listener.onAdShowFailed(providerId) { shouldLoadNewAd ->
            when (shouldLoadNewAd) {
                true -> {
                    taskExecutorService.executeTaskSequentially {
                        val loadingNextAd = showAd(isRetry = true)
                        if (loadingNextAd.not()) {
                            taskExecutorService.executeTaskOnMainThread {
                                o7AdsShowCallback?.onAdShowFailed(
                                    adInfo = adAdapter.adInfo,
                                    error = error,
                                    params = AdCallbackParams.from(adAdapter)
                                )
                            }
                        }
                    }
                }
                false -> {
                    taskExecutorService.executeTaskOnMainThread {
                        o7AdsShowCallback?.onAdShowFailed(
                            adInfo = adAdapter.adInfo,
                            error = error,
                            params = AdCallbackParams.from(adAdapter)
                        )
                    }
                }
            }
        }
    }

    /**
     * State moves to HIDE first, even when the method then exits early because there is no result
     * or the result is still READY and was never shown.
     */
    fun closeMrecAd(emitDismissedEvent: Boolean) {
        logger().debug("close() - Entry")
        displayStateController.setAndGet(ContainerDisplayStates.HIDE)
        val adUnitResult = retrieveAdUnitResult(false)
        if (adUnitResult == null) {
            logger().debug("close() - ad unit null - Exit")
            return
        }
        if (adUnitResult.state == AdUnitResultStates.READY) {
            logger().debug("close() - Ad state is ${adUnitResult.state}, ad was not shown yet - Exit")
            return
        }
        // Precondition: the stored result's adapter is an MrecAdAdapter, otherwise the cast below
        // throws.
        adUnitResult.state = AdUnitResultStates.EXPIRED
        (adUnitResult.adAdapter as MrecAdAdapter).closeAd()

        if(emitDismissedEvent) {
            // Ad dismissed by publisher
            invokeMrecAdDismissedEvent(adUnitResult.adAdapter)
        }
        // Clearing the callback after cleanup means later failures for this ad reach no publisher
        // callback, since every report uses a null-safe call.
        adContainerChoreographer.hide(appServices,adUnit)
        adContainerChoreographer.clean()
        o7AdsShowCallback = null

        logger().debug("close() - Exit")
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onAddResultAdded() {
        logger().debug("onAddResultAdded() - Entry")
        // The work is queued, so the Exit log prints before the task runs; only an ENDING result
        // is changed to COMPLETED, and showAd runs only if the display state still reports
        // displaying.
        taskExecutorService.executeTaskSequentially {
            val adUnitResult = retrieveAdUnitResult(false)
            if(adUnitResult == null) {
                logger().debug("onAddResultAdded() - Ad unit result null - Exit")
                return@executeTaskSequentially
            }
            if(adUnitResult.state != AdUnitResultStates.ENDING) {
                logger().debug("onAddResultAdded() - Not ENDING result - Exit")
                return@executeTaskSequentially
            }
            adUnitResult.state = AdUnitResultStates.COMPLETED
            when (displayStateController.isDisplaying) {
                true -> showAd()
                else -> logger().debug("$adUnit onAddResultAdded() - Mrec should not be shown")
            }
        }
        logger().debug("onAddResultAdded() - Exit")
    }

    /**
     * Returns false only when no result is available, after setting HIDE and, unless retrying,
     * reporting not-ready on the main thread; otherwise it returns true once the task is passed to
     * invokeShow, even if that task later fails.
     */
    private fun showAd(isRetry: Boolean = false): Boolean {
        logger().debug("showAd() - Entry")
        // Get Ad result to show
        val adUnitResult = retrieveAdUnitResult(false)
        if(adUnitResult == null) {
            if (isRetry.not()) {
                // Report adNotReady result through main thread
                taskExecutorService.executeTaskOnMainThread {
                    fireAdNotReady()
                }
            }
            logger().debug("showAd() - Ad unit result null - Exit")
            displayStateController.setAndGet(ContainerDisplayStates.HIDE)
            return false
        }
        var adUnitResultState: AdUnitResultStates = adUnitResult.state
        // Only a READY result counts as a fresh show that triggers the retrieved event,
        // api-ad-show telemetry (not on retries) and onAdWillShow; a result in any other state,
        // such as COMPLETED after a click, is still displayed with its own state passed on.
        val oldStateIsReady = adUnitResultState == AdUnitResultStates.READY
        if(oldStateIsReady) {
            // Update ad unit result to DISPLAYED
            sendAdRetrievedEvent(adUnitResult)
            if (isRetry.not()) {
                appServices.lifecycleTelemetry.emit(
                    apiLifecycleEvent(eventId = "api-ad-show", adUnit = adUnit)
                )
            }
            // Only this local copy becomes DISPLAYED and is handed to invokeShow as the state; the
            // result object is not changed here.
            adUnitResultState = AdUnitResultStates.DISPLAYED
        }


        val adapter = adUnitResult.adAdapter as MrecAdAdapter

        // adShowFailed checks for the main thread, so this task is expected to run there; an
        // invalid app container emits adp-ad-show-failed telemetry and goes through adShowFailed
        // with MISSING_VIEW_CONTAINER, which can lead to a retry, instead of displaying.
        invokeShow(
            adUnitResult = adUnitResult,
            task = {
                // Check view container
                if (!adContainerChoreographer.isAppContainerValid) {
                    // System Failure, invalid container
                    invokeMrecAdShowFailedEvent(
                        adAdapter = adapter,
                        showFailReason = AdAdapterShowErrors.OTHER.reason,
                        errorMessage = "app container invalid"
                    )
                    // App failure - container no available
                    adShowFailed(
                        adAdapter = adapter,
                        error = SiriusError(ShowCode.MISSING_VIEW_CONTAINER)
                    )
                    return@invokeShow
                }
                if(oldStateIsReady) {
                    onAdWillShow(adapter)
                }
                adContainerChoreographer.display(adapter,appServices,adUnit,this)
            },
            state = adUnitResultState
        )
        logger().debug("showAd() - Exit")
        return true
    }

    /**
     * Sets PAUSE rather than HIDE and hides the container on the main thread, without expiring the
     * result or clearing the callback.
     */
    private fun hide() {
        logger().debug("hide() - Entry")
        displayStateController.setAndGet(ContainerDisplayStates.PAUSE)
        taskExecutorService.executeTaskOnMainThread {
            adContainerChoreographer.hide(appServices,adUnit)
        }
        logger().debug("hide() - Exit")
    }

    // Analytics

    private fun invokeMrecAdDismissedEvent(adAdapter: AdAdapter) {
        // No event is sent without a request context; elapsed time is the ad end timestamp minus
        // the show-resolved timestamp, so 9000 and 4000 give 5000.
        val requestContext = adAdapter.requestContext ?: return
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                eventId = "adp-ad-closed",
                adAdapter = adAdapter,
                elapsedMs = requestContext.adEndedTimestamp - requestContext.adShowResolvedTimestamp
            )
        )
    }

    private fun invokeMrecAdShowFailedEvent(
        adAdapter: AdAdapter,
        showFailReason: String,
        errorMessage: String
    ) {
        val telemetry = appServices.lifecycleTelemetry
        val requestContext = adAdapter.requestContext
        telemetry.emit(
            adapterLifecycleEvent(
                eventId = "adp-ad-show-failed",
                adAdapter = adAdapter,
                elapsedMs = requestContext?.run { adShowResolvedTimestamp - storedBaseline() },
                failReason = showFailReason,
                errorMessage = errorMessage
            )
        )
    }

}
