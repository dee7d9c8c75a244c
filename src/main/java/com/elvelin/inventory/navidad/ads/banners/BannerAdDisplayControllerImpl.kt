/*
 * Rotates banner ads for one ad unit. show attaches the host view and a lifecycle observer, then a
 * sequential task reads the current stored result through the display strategy and acts on its
 * state. Each state branch restarts stopWatchTimer. This controller is the timer's callback, so
 * timeLimitReached brings control back into processAdResultUpdate with afterTimeLimitReached true.
 * displayStateController is checked on the sequential executor and again on the main thread before
 * the choreographer draws, because it can change in between. Hide, activity destroy, clicks and
 * show failures stop the timer or cut the current ad short.
 */
package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.adapters.rtb.renderers.RtbRendererBannerAdapter
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdUnitResult
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographer
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.ContainerDisplayStates
import com.elvelin.inventory.navidad.core.common.running.DisplayStateController
import com.elvelin.inventory.navidad.core.display.AdDisplayController
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.stopwatch.StopWatchTimer
import com.elvelin.inventory.navidad.core.display.stopwatch.StopWatchTimerCallback
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import timber.log.Timber

class BannerAdDisplayControllerImpl(
    private val adStorageController: AdStorageController,
    adDisplayRegistry: AdDisplayRegistry,
    adUnitResultProcessor: BannerAdUnitResultProcessor,
    taskExecutorService: TaskExecutorService,
    private val bannerAdDisplayChoreographer: BannerAdContainerChoreographer,
    appServices: AppServices,
    override val adUnit: AdUnits,
    private val displayStateController: DisplayStateController,
    private val appLifecycleProvider: AppLifecycleProvider
) : AdDisplayController(adDisplayRegistry, adUnitResultProcessor, taskExecutorService, appServices),
    BannerAdDisplayController,
    StopWatchTimerCallback {
    /**
     * Activity whose lifecycle carries bannerLifecycleObserver, kept so hideInternal can detach
     * the observer later.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * The timer gets this controller as its callback, so its expiry lands in timeLimitReached.
     */
    var stopWatchTimer: StopWatchTimer = StopWatchTimer(this, BANNER_STOPWATCH_TIMER_NAME)
    /**
     * Adapter of the last non-null result seen by processAdResultUpdate; hideInternal reads it for
     * the dismiss callback, and the READY and COMPLETED branches read it when their posted
     * main-thread block runs.
     */
    private var bannerAdAdapter: BannerAdAdapter? = null
    /**
     * Multiplier for retry delays: it starts at 1, grows by one per retry up to
     * bannerAdLoadCounterLimit, and is reset by a READY result. With a 10000 ms interval and limit
     * 3, retries wait 10000, 20000, 30000, then stay at 30000.
     */
    private var bannerAdRetryLoadCounter: Long = 1L
    /**
     * Default cap, replaced only by a positive loadCounterLimit from the display strategy.
     */
    private var bannerAdLoadCounterLimit: Long = 3L
    /**
     * When false, a READY result reached from the timer is left as is, and no timer is started, so
     * rotation stops.
     */
    override var autoLoad: Boolean = true

    /**
     * Destroying the activity hides with STOP. That stops the timer and removes this observer, but
     * it neither cleans the container nor sends onAdDismissed.
     */
    private val bannerLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            hideInternal(ContainerDisplayStates.STOP)
        }
    }

    init {
        // Collects storage additions for as long as the executor scope lives.
        taskExecutorService.scope.launch {
            adStorageController.onResultAdded.collect {
                onAddResultAdded()
            }
        }
    }

    /**
     * Must run on the main thread. The callback is stored first, so later failures and dismissals
     * reach it even when this call exits early.
     */
    override fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback?) {
        Timber.i("$adUnit DisplayController show() - Entry")
        this.o7AdsShowCallback = o7AdsShowCallback
        taskExecutorService.ensureMainThread()

        appServices.lifecycleTelemetry.emit(
            apiLifecycleEvent("api-ad-show", adUnit)
        )
        // Only activities that are LifecycleOwner get the automatic hide on destroy.
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(bannerLifecycleObserver)
            lifecycleOwner = activity
        }

        bannerAdDisplayChoreographer.apply {
            setIsAdjustable(true)
            setHostView(activity, hostView)
        }

        // If the resulting container state is not DISPLAYING, the method returns with the host
        // view already attached, and no AD_NOT_READY failure is sent.
        val currentContainerDisplayState = displayStateController.setAndGet(ContainerDisplayStates.SHOW)
        if (currentContainerDisplayState != ContainerDisplayStates.DISPLAYING) {
            logger().debug("$adUnit DisplayController Banner in paused state - Exit")
            return
        }

        // Runs on the sequential executor. processAdResultUpdate(false) returns false when the
        // strategy is null, storage is empty, or a READY ad can't be shown yet. The failure is
        // then posted to the main thread.
        taskExecutorService.executeTaskSequentially {
            val hasAdUnitReady = processAdResultUpdate(false)
            if (!hasAdUnitReady) {
                taskExecutorService.executeTaskOnMainThread {
                    o7AdsShowCallback?.onAdShowFailed(
                        null,
                        SiriusError(ShowCode.AD_NOT_READY)
                    )
                }
            }
        }
        logger().debug("$adUnit DisplayController show() - Exit")
    }

    override fun hide() {
        logger().debug("$adUnit DisplayController hide")
        // hideInternal requires the main thread, so the hide is posted and may finish after this
        // method returns.
        taskExecutorService.executeTaskOnMainThread {
            hideInternal(ContainerDisplayStates.HIDE)
        }
        logger().debug("$adUnit DisplayController hide() - Exit")
    }

    /**
     * Timer-thread calls are queued behind other processing on the sequential executor; other
     * callers run inline. While not displaying, nothing is processed and no new timer is started.
     */
    override fun timeLimitReached(isTimerThread: Boolean) {
        logger().debug("$adUnit DisplayController timeLimitReached(isTimerThread: $isTimerThread) - Entry")
        val runnable = Runnable {
            if (displayStateController.isDisplaying) {
                processAdResultUpdate(true)
            } else {
                logger().debug("$adUnit DisplayController Banners should not be shown")
            }
        }

        if (isTimerThread) {
            taskExecutorService.executeTaskSequentially(runnable)
        } else {
            runnable.run()
        }
        logger().debug("$adUnit DisplayController timeLimitReached() - Exit")
    }

    /**
     * Returns false when there is nothing to show, or when a READY ad arrives while hidden. It
     * returns true in every other case, including autoLoad off, COMPLETED and EXPIRED. Every
     * branch that keeps the rotation going restarts stopWatchTimer.
     */
    fun processAdResultUpdate(afterTimeLimitReached: Boolean): Boolean {
        logger().debug("$adUnit DisplayController processAdResultUpdate(AfterTimeLimitReached - $afterTimeLimitReached) - Entry")
        val displayStrategy = getAdDisplayStrategy() as BannerAdDisplayStrategy?

        if (displayStrategy == null) {
            // A missing strategy is retried after a fixed 3000 ms, whatever the retry counter
            // holds.
            val displayStrategyNullTimeIntervalMillis = DEFAULT_RELOAD_TIME_INTERVAL_MILLIS
            logger().debug("$adUnit DisplayController Display strategy is null. Retrying to fetch in $displayStrategyNullTimeIntervalMillis millis")
            stopWatchTimer.start(displayStrategyNullTimeIntervalMillis, true)
            return false
        } else if (displayStrategy.loadCounterLimit > 0) {
            bannerAdLoadCounterLimit = displayStrategy.loadCounterLimit
        }

        val timeIntervalBetweenLoadCallsMillis = displayStrategy.reloadTimeIntervalMillis
        val bannerUnitResultProcessor = adUnitResultProcessor as BannerAdUnitResultProcessor
        val currentAdUnitResult = displayStrategy.retrieveAd() as BannerAdUnitResult?

        if (currentAdUnitResult == null) {
            if (!afterTimeLimitReached) {
                logger().debug("$adUnit DisplayController No providers in ad storage.")
                return false
            }
            // For example, a 5000 ms interval with counter 2 gives 10000 ms, after which the
            // counter becomes 3.
            val timeIntervalMillis = bannerAdRetryLoadCounter * timeIntervalBetweenLoadCallsMillis
            logger().debug("$adUnit DisplayController No providers in ad storage. Retrying in $timeIntervalMillis millis")
            bannerUnitResultProcessor.onUpdateAdUnitResult(adUnit, null)

            val retryTime = timeIntervalBetweenLoadCallsMillis * bannerAdRetryLoadCounter
            stopWatchTimer.start(retryTime, false)
            // The counter is raised after the timer starts, so this retry uses the old value.
            updateBannerAdRetryLoadCounter()
            return false
        }

        // Stored whatever the state, EXPIRED included.
        bannerAdAdapter = currentAdUnitResult.adAdapter as BannerAdAdapter?

        if (afterTimeLimitReached && isAdUnitInShowingState(currentAdUnitResult.state)) {
            bannerUnitResultProcessor.updateShownTimeInterval(adUnit, currentAdUnitResult, stopWatchTimer.elapsedTime)
        }

        when (currentAdUnitResult.state) {
            AdUnitResultStates.READY -> {
                logger().debug("$adUnit DisplayController READY state set")
                // The current ad stays, and since no timer is started here, rotation halts until
                // another call processes again.
                if (afterTimeLimitReached && !autoLoad) {
                    logger().debug("$adUnit DisplayController autoLoad disabled; not advancing to next ad")
                    return true
                }
                // succeeded at fetching an ad
                resetBannerAdRetryLoadCounter()
                // A newly fetched ad starts with zero shown time.
                bannerUnitResultProcessor.updateShownTimeInterval(adUnit, currentAdUnitResult, 0)
                sendAdRetrievedEvent(currentAdUnitResult)
                // Only display if the view is visible; otherwise keep the ad in storage
                if (!displayStateController.isDisplaying) {
                    // On the show path this false leads to AD_NOT_READY, since the display state
                    // can change after show queued the task.
                    logger().debug("$adUnit DisplayController READY but not displaying yet; keeping in storage")
                    return false
                }
                taskExecutorService.executeTaskOnMainThread {
                    // Checked again on the main thread, since hide or app stop may have happened
                    // after the sequential check.
                    if (displayStateController.isDisplaying && appLifecycleProvider.isStarted()) {
                        bannerAdDisplayChoreographer.display(bannerAdAdapter!!, appServices, adUnit, this)
                    }
                }
                // The next check is due when the ad reaches its ending interval.
                stopWatchTimer.start(currentAdUnitResult.endingTimeIntervalMillis, true)
            }
            AdUnitResultStates.DISPLAYED -> {
                logger().debug("$adUnit DisplayController DISPLAYED state set")
                taskExecutorService.executeTaskOnMainThread {
                    if (displayStateController.isDisplaying) {
                        // Uses the display overload without an adapter, as the ENDING branch and
                        // the non-offline COMPLETED case do.
                        bannerAdDisplayChoreographer.display(appServices, adUnit, this)
                    }
                }
                // The wait comes from the ending interval and the timer's own elapsed time, so
                // time already shown is not counted twice.
                val wait = stopWatchTimer.calculateRemainingTimeMillis(currentAdUnitResult.endingTimeIntervalMillis)
                stopWatchTimer.start(wait, false)
            }
            AdUnitResultStates.ENDING -> {
                logger().debug("$adUnit DisplayController ENDING state set")
                taskExecutorService.executeTaskOnMainThread {
                    if (displayStateController.isDisplaying) {
                        bannerAdDisplayChoreographer.display(appServices, adUnit, this)
                    }
                }
                // ENDING waits toward the completed interval instead of the ending one.
                val wait = stopWatchTimer.calculateRemainingTimeMillis(currentAdUnitResult.completedTimeIntervalMillis)
                stopWatchTimer.start(wait, false)
            }
            AdUnitResultStates.COMPLETED -> {
                logger().debug("$adUnit DisplayController COMPLETED state set afterTimeLimitReached: $afterTimeLimitReached")
                // When reached from the timer, this branch does nothing, and no timer is started
                // here.
                if (!afterTimeLimitReached) {
                    taskExecutorService.executeTaskOnMainThread {
                        // During the grace period before the next load fires, the offline ad stays visible
                        if (displayStateController.isDisplaying &&
                            bannerAdAdapter != null && bannerAdAdapter!!.adProviderId.contains("o7offline")) {
                            // A provider id containing "o7offline" is drawn again with its
                            // adapter; any other provider uses the adapter-less display.
                            bannerAdDisplayChoreographer.display(bannerAdAdapter!!, appServices, adUnit, this)
                        } else if (displayStateController.isDisplaying) {
                            bannerAdDisplayChoreographer.display(appServices, adUnit, this)
                        }
                    }
                    // For example, an 8000 ms interval with counter 3 reschedules in 24000 ms, and
                    // the counter stays at 3 if the limit is 3.
                    val timeIntervalMillis = timeIntervalBetweenLoadCallsMillis * bannerAdRetryLoadCounter
                    logger().debug("$adUnit DisplayController COMPLETED. rescheduling in $timeIntervalMillis millis")

                    val retryTime = timeIntervalBetweenLoadCallsMillis * bannerAdRetryLoadCounter
                    stopWatchTimer.start(retryTime, false)
                    updateBannerAdRetryLoadCounter()
                }
            }
            // An expired result draws nothing and starts no timer, yet the method still returns
            // true.
            AdUnitResultStates.EXPIRED -> {}
        }
        logger().debug("$adUnit DisplayController processAdResultUpdate() - Exit")
        return true
    }

    private fun isAdUnitInShowingState(adUnitResultStates: AdUnitResultStates): Boolean {
        return adUnitResultStates != AdUnitResultStates.READY
    }

    override fun adShown(adAdapter: AdAdapter) {
        super.adShown(adAdapter)
        // Offline ads don't notify the show lifecycle listener.
        if (!adAdapter.isOfflineAd()) {
            adShowLifecycleListener?.onAdDisplayed(adAdapter.adProviderId)
        }
    }

    override fun adClicked(adAdapter: AdAdapter) {
        super.adClicked(adAdapter)
        // A click cuts the current ad short through canNewSelectionBegin.
        canNewSelectionBegin(adAdapter)
    }

    override fun adShowFailed(adAdapter: AdAdapter?, error: SiriusError) {
        // Requires the main thread. A non-offline adapter with an id and a listener takes the
        // storage-expire path; every other case falls back to base handling.
        taskExecutorService.ensureMainThread()

        val providerId = adAdapter?.adProviderId
        val showLifecycleLister = adShowLifecycleListener
        if (adAdapter != null && providerId != null && showLifecycleLister != null && !adAdapter.isOfflineAd()) {
            logger().info(
                LogMarkers.getFor(adUnit),
                "Ad show failed: $providerId [$error]"
            )
            // Expires this provider's stored result before the listener decides whether another ad
            // should be tried.
            adStorageController.expireAdResultForSelection(0, providerId)
            // When the listener asks for a new ad, processing is retried, and the original error
            // is reported only if nothing is ready. Otherwise the error is reported at once.
            showLifecycleLister.onAdShowFailed(providerId) { isShowNewAd ->
                if (isShowNewAd) {
                    taskExecutorService.executeTaskSequentially {
                        val hasAdUnitReady = processAdResultUpdate(false)
                        if (!hasAdUnitReady) {
                            taskExecutorService.executeTaskOnMainThread {
                                o7AdsShowCallback?.onAdShowFailed(
                                    adAdapter.adInfo,
                                    error,
                                    AdCallbackParams.from(adAdapter)
                                )
                            }
                        }
                    }
                } else {
                    taskExecutorService.executeTaskOnMainThread {
                        o7AdsShowCallback?.onAdShowFailed(
                            adAdapter.adInfo,
                            error,
                            AdCallbackParams.from(adAdapter)
                        )
                    }
                }
            }
        } else {
            // This path covers offline ads, a null adapter, or no listener. A known adapter still
            // shortens the current ad.
            super.adShowFailed(adAdapter, error)
            if (adAdapter != null) {
                canNewSelectionBegin(adAdapter)
            }
        }
    }

    override fun adDismissed(adAdapter: AdAdapter) {
        super.adDismissed(adAdapter)
        // Only a dismiss of the stored ad's own provider, with an RtbRendererBannerAdapter,
        // restarts the timer. The restart uses the time left to the ending interval.
        if (!adAdapter.isOfflineAd()) {
            val displayStrategy = getAdDisplayStrategy()
            if (displayStrategy == null) {
                logger().warn("Display strategy is null")
                return
            }

            val currentAdUnitResult = displayStrategy.retrieveAd()
            if (currentAdUnitResult == null) {
                logger().warn("$adUnit DisplayController adDismissed - no ad result in storage")
                return
            }

            val currentAdAdapter = currentAdUnitResult.adAdapter as BannerAdAdapter
            if (currentAdAdapter.adProviderId == adAdapter.adProviderId) {
                if (currentAdAdapter is RtbRendererBannerAdapter) {
                    val wait = stopWatchTimer.calculateRemainingTimeMillis(
                        (currentAdUnitResult as BannerAdUnitResult).endingTimeIntervalMillis
                    )
                    stopWatchTimer.start(wait, false)
                }
            }
        }
    }

    private fun hideInternal(state: ContainerDisplayStates) {
        logger().debug("$adUnit DisplayController hideInternal")
        // Requires the main thread. The order matters: completeCurrentAd returns early unless
        // displaying, so it must run before the state is switched.
        taskExecutorService.ensureMainThread()

        if (bannerAdDisplayChoreographer.expireAdAfterHide()) {
            completeCurrentAd()
        }

        // First switch the state then hide the container
        displayStateController.setAndGet(state)
        bannerAdDisplayChoreographer.hide(appServices, adUnit)

        // On hide the container is cleaned as well
        if (state == ContainerDisplayStates.HIDE) {
            // Only HIDE cleans the container; STOP leaves it.
            bannerAdDisplayChoreographer.clean()
        }

        // The stop is queued behind any pending processing task, so a timer started by such a task
        // is stopped as well.
        taskExecutorService.executeTaskSequentially {
            stopWatchTimer.stop()
        }
        val appInStoppedState = !appLifecycleProvider.isStarted()
        logger().debug("$adUnit DisplayController hideInternal() - AppInStoppedState - $appInStoppedState")

        // Only an explicit hide reports a dismissal and clears the callback, so later failures are
        // not reported to it.
        if (state == ContainerDisplayStates.HIDE) {
            bannerAdAdapter?.apply {
                o7AdsShowCallback?.onAdDismissed(
                    adInfo,
                    AdCallbackParams.from(this)
                )
            }
            o7AdsShowCallback = null
        }

        // If we are destroying the container we remove the life cycle observer
        if (state == ContainerDisplayStates.HIDE || state == ContainerDisplayStates.STOP) {
            lifecycleOwner?.lifecycle?.removeObserver(bannerLifecycleObserver)
            lifecycleOwner = null
        }
        logger().debug("$adUnit DisplayController hideInternal() - Exit")
    }

    /**
     * Called when a new ad result is added to the ad storage.
     */
    internal fun onAddResultAdded() {
        taskExecutorService.executeTaskSequentially {
            // Only logs when hidden; this method starts no processing itself.
            if (!displayStateController.isDisplaying) {
                logger().debug("$adUnit DisplayController onAddResultAdded() - Banners should not be shown")
            }
        }
    }

    /**
     * Begins a new ad selection process if the current ad that triggered the ad selection
     * matches the current ad in the storage.
     */
    private fun canNewSelectionBegin(adAdapter: AdAdapter) {
        // Offline ads never cut the rotation short.
        if (adAdapter.isOfflineAd()) {
            return
        }
        taskExecutorService.executeTaskSequentially {
            val displayStrategy = getAdDisplayStrategy()
            if (displayStrategy == null) {
                logger().warn("Display strategy is null")
                return@executeTaskSequentially
            }
            val currentAdUnitResult = displayStrategy.retrieveAd()
            if (currentAdUnitResult == null) {
                logger().error("Current storage adapter result is null!")
                return@executeTaskSequentially
            }
            val currentAdAdapter = currentAdUnitResult.adAdapter as BannerAdAdapter
            // A mismatch means the event came from an ad that is no longer current, so it is
            // ignored.
            if (currentAdAdapter.adProviderId != adAdapter.adProviderId) {
                logger().error("Current adapter and storage " +
                    "adapter don't match [current=${adAdapter.adProviderId}, storage=${currentAdAdapter.adProviderId}]")
                return@executeTaskSequentially
            } else {
                // For example, a completed interval of 30000 ms puts the elapsed time at 27000 ms,
                // and a 3000 ms timer is then started.
                val preloadEndTimeMillis = getEndingStateTimeIntervalNearCompletedState(currentAdAdapter)
                // Move the timer close to the completed state and restart it for 3 seconds
                val elapsedTime = stopWatchTimer.elapsedTime
                logger().debug("$adUnit DisplayController stopwatchTimer.elapsedTime() = $elapsedTime")
                stopWatchTimer.elapsedTime = preloadEndTimeMillis
                stopWatchTimer.start(3000L, false)
            }
        }
    }

    private fun getEndingStateTimeIntervalNearCompletedState(bannerAdAdapter: BannerAdAdapter): Long {
        // Ninety percent of the adapter's completed interval, truncated toward zero.
        return (bannerAdAdapter.getCompletedTimeIntervalMillis() * 0.9).toLong()
    }

    override fun completeCurrentAd() {
        logger().debug("$adUnit DisplayController Complete current ad")

        // Skipped when hidden, when the strategy is missing, when storage is empty, or for offline
        // ads.
        if (!displayStateController.isDisplaying) {
            logger().debug("$adUnit DisplayController Complete current ad ignored, banner is hidden")
            return
        }

        val displayStrategy = getAdDisplayStrategy()
        if (displayStrategy == null) {
            logger().warn("Display strategy null")
            return
        }

        val storageAdapter = displayStrategy.retrieveAd()
        if (storageAdapter == null) {
            logger().debug("$adUnit DisplayController No valid ad result")
            return
        }

        if (storageAdapter.adAdapter.isOfflineAd()) {
            logger().debug("$adUnit DisplayController Complete on offline ad, ignoring")
            return
        }

        val state = storageAdapter.state
        logger().debug("$adUnit DisplayController Valid completed ad result: $state")
        // Move the timer close to the completed state
        stopWatchTimer.elapsedTime =
            ((storageAdapter as BannerAdUnitResult).completedTimeIntervalMillis * 0.975).toLong()
        // Process the current result right away
        processAdResultUpdate(true)
    }

    private fun resetBannerAdRetryLoadCounter() {
        bannerAdRetryLoadCounter = 1L
    }

    private fun updateBannerAdRetryLoadCounter() {
        // Grow the counter only up to the load counter limit
        if (bannerAdRetryLoadCounter < bannerAdLoadCounterLimit) {
            bannerAdRetryLoadCounter++
        }
    }

    companion object {
        private const val BANNER_STOPWATCH_TIMER_NAME = "navidad-b-timer"
        /**
         * 3000 ms, used when no display strategy is available.
         */
        private val DEFAULT_RELOAD_TIME_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(3L)
    }
}
