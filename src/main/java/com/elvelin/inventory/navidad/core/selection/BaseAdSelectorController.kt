/*
 * Runs ad loading for one ad unit. startSelection reads the config and chooses a path. If the unit
 * has a yield optimizer config, it hands the work to a fresh YieldOptimizer. Otherwise it runs
 * each registered ad selector in turn, each under its own timeout. Outcomes come back through the
 * TaskExecutorCallback methods (onComplete, onFailure, onTimeout), which clear the shared running
 * flag, dispatch loaded or failed through the SelectorControllerContext and end the selection.
 * Lifecycle events collected in init can put a selection off until the app is started again,
 * reusing the kept activity and callback. Selection ids come from a counter stored in
 * SharedPreferences.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.felis.core.util.getLongSafe
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.api.errors.valueOrNull
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.util.toSelectionStartFailReason
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.adapters.Debuggable
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.RuntimeConfig
import com.elvelin.inventory.navidad.core.common.TaskExecutorCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.TaskExecutorServiceContext
import com.elvelin.inventory.navidad.core.common.running.ComponentRunningController
import com.elvelin.inventory.navidad.core.events.types.modularAdTypes
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.core.yieldoptimizer.BestLoadedAdObserver
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizer
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Random
import kotlin.math.pow
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

open class BaseAdSelectorController(
    protected val adAdapterRegistry: AdAdapterRegistry,
    protected val adSelectorRegistry: AdSelectorRegistry,
    protected val adStorageController: AdStorageController,
    protected val taskExecutorService: TaskExecutorService,
    val appServices: AppServices,
    protected val componentRunningController: ComponentRunningController,
    private val appLifecycleProvider: AppLifecycleProvider,
    val adUnit: AdUnits,
    protected val yieldOptimizerFactory: YieldOptimizerFactory,
) : AdSelectorController, TaskExecutorCallback<AdSelectorResults?>
{
    /**
     * Callback from the latest startSelection call. startSelectionInternally reuses it for a
     * deferred run, and triggerLoadFail notifies it directly.
     */
    protected var o7AdsLoadCallback: O7AdsLoadCallback? = null
    /**
     * Held weakly so the controller does not keep an Activity alive. startSelectionInternally does
     * nothing when the referent has been collected.
     */
    protected var activityWeakReference: WeakReference<Activity>? = null
    /**
     * Counts every selector run, including ones that later time out or fail, and is never reset.
     * Its value is only sent as Bugsnag metadata.
     */
    private var numOfSelections: Int = 0
    /**
     * Set when a selection must wait for the foreground and cleared only by
     * startSelectionInternally. While it is true, onComplete suppresses the INTERRUPTED failure,
     * because onAppStart will start the selection again.
     */
    private var startSelectionAfterResume = false
    /**
     * Passed to both registries and to the yield optimizer. The default is the Base variant for
     * this ad unit.
     */
    protected var publisherAdConfig: PublisherAdConfig = PublisherAdConfig.Base(adUnit)

    init
    {
        // The collector lives in the executor scope for as long as that scope does. Only ON_START
        // and ON_STOP change behaviour; every other event is ignored.
        taskExecutorService.scope.launch {
            appLifecycleProvider.events.collect { event ->
                when (event) {
                    Lifecycle.Event.ON_START -> onAppStart()
                    Lifecycle.Event.ON_STOP -> onAppStop()
                    else -> Unit
                }
            }
        }
    }

    // ****************************************************************
    // Public
    // ****************************************************************

    @Volatile
    private var customParametersSnapshot: Map<String, Any>? = null

    /**
     * Only the reference is stored. startSelection reads it once when it builds each
     * SelectorControllerContext, so a change affects only selections started afterwards.
     */
    override fun setCustomParameters(customParameters: Map<String, Any>?)
    {
        customParametersSnapshot = customParameters
    }

    /**
     * Kept here so that a YieldOptimizer created later in startSelection receives an observer that
     * was set before it existed.
     */
    @Volatile
    private var bestLoadedAdObserver: BestLoadedAdObserver? = null
    /**
     * Holds the optimizer of the most recent yield-optimizer selection. It is replaced on each
     * such selection and never cleared here, so every forwarded event goes to the latest one.
     * Before the first such selection the forwards do nothing.
     */
    private var currentYieldOptimizer: YieldOptimizer? = null

    override fun setBestLoadedAdObserver(observer: BestLoadedAdObserver?) {
        bestLoadedAdObserver = observer
        // Updates the running optimizer as well, so both the current auction and later ones see
        // the new observer.
        currentYieldOptimizer?.setBestLoadedAdObserver(observer)
    }

    /**
     * Forwarded to [YieldOptimizer.notifyAdClosed].
     */
    override fun onAdDismissed(adProviderId: String)
    {
        currentYieldOptimizer?.notifyAdClosed(adProviderId)
    }

    /**
     * Forwarded to [YieldOptimizer.notifyAdClosed].
     *
     * The outcome is delivered through [onProcessed].
     */
    override fun onAdShowFailed(adProviderId: String, onProcessed: (Boolean) -> Unit)
    {
        // No auction running -> nothing to fall back to.
        val optimizer = currentYieldOptimizer
        // In this case the callback receives false synchronously, on the caller's thread.
        if (optimizer == null) onProcessed(false)
        else optimizer.notifyAdClosed(adProviderId = adProviderId, onProcessed = onProcessed)
    }

    /**
     * Forwarded to [YieldOptimizer.notifyAdClosed].
     */
    override fun onAdDisplayed(adProviderId: String)
    {
        currentYieldOptimizer?.notifyAdClosed(adProviderId)
    }

    /**
     * Forwarded to [YieldOptimizer.notifyShowRequested].
     */
    override fun onFullpageAdShowRequested()
    {
        currentYieldOptimizer?.notifyShowRequested()
    }

    /**
     * Forwarded to [YieldOptimizer.notifyAdShown].
     */
    override fun onFullpageAdShown(adProviderId: String)
    {
        currentYieldOptimizer?.notifyAdShown(adProviderId)
    }

    /**
     * Forwarded to [YieldOptimizer.notifyAdRevenue].
     */
    override fun onAdRevenue(
        adProviderId: String,
        revenue: BigDecimal,
    )
    {
        currentYieldOptimizer?.notifyAdRevenue(adProviderId, revenue)
    }

    override suspend fun startSelectionWhenAppInStartedState(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?,
    )
    {
        log("startSelectionWhenAppInStartedState()")

        // When the app is not started, only the flag is set. The activity and callback passed in
        // are not stored in that branch, so the later run from onAppStart uses the ones kept by an
        // earlier startSelection or setActivity.
        if (appLifecycleProvider.isStarted())
        {
            startSelection(activity, o7AdsLoadCallback)
        }
        else
        {
            startSelectionAfterResume = true
        }
    }

    // Entry point for Ad Unit selection

    override suspend fun startSelection(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?,
    )
    {
        log("startSelection() - Entry")
        val config = appServices.configService.getOrFetchConfig().valueOrNull()
        val adUnitConfig = config?.adUnitConfigBy(adUnit)
        val yieldOptimizerConfig = adUnitConfig?.yieldOptimizerConfig
        // Both the unit config and its yield optimizer config must be present. For example, a unit
        // config with a null yieldOptimizerConfig takes the selector path, and onAutoLoadResolved
        // receives true.
        val hasYieldOptimizerConfig = adUnitConfig != null && yieldOptimizerConfig != null
        onAutoLoadResolved(autoLoad = !hasYieldOptimizerConfig)
        // The running guard applies only to the selector path; yield-optimizer selections neither
        // check nor set the flag here. The method exits early when getAndSetRunning reports the
        // flag was already true.
        if (!hasYieldOptimizerConfig && componentRunningController.getAndSetRunning(true))
        {
            log("startSelection() - Exit(Another selection is already in progress)")
            return
        }
        // Stored before any config check, so a deferred or retried run reuses this callback and
        // activity even if this attempt fails.
        this.o7AdsLoadCallback = o7AdsLoadCallback
        setActivity(activity)

        // createSelectionId persists a new counter value on each call, so every startSelection
        // that gets this far uses up one id, even if it exits early.
        val selectionContext = SelectorControllerContext(
            adStorageController,
            adUnit,
            o7AdsLoadCallback,
            createSelectionId(activity),
            customParametersSnapshot,
        )

        // For MREC units, a stored result still in DISPLAYED state is marked COMPLETED before a
        // new selection starts.
        if (adUnit.type == AdTypes.MREC)
        {
            adStorageController.retrieveAdResult(null)?.let { adUnitResult ->
                if (adUnitResult.state == AdUnitResultStates.DISPLAYED)
                {
                    adUnitResult.state = AdUnitResultStates.COMPLETED
                }
            }
        }

        val effectiveConfig = when (val result = getConfig())
        {
            is SiriusResult.Success -> result.value
            is SiriusResult.Failure -> {
                val error = result.error
                appServices.lifecycleTelemetry.emit(
                    selectorLifecycleEvent(
                        eventName = "int-selection-start-failed",
                        adUnit = adUnit,
                        selectionId = selectionContext.selectionId,
                        failReason = error.toSelectionStartFailReason(),
                    ),
                )
                // The null context means triggerLoadFail emits no selector telemetry and
                // dispatches nothing through a context. It only clears the running flag and calls
                // o7AdsLoadCallback. The null throwable also skips Bugsnag reporting.
                onFailure(null, null, error)
                Timber.w("$adUnit SelectorController startSelection() - ConfigError: ${error.code.id} - Exit")
                return
            }
        }

        if (hasYieldOptimizerConfig)
        {
            log("startSelection() - delegating to YieldOptimizer")
            val yieldOptimizer = yieldOptimizerFactory.createInstance(adUnitConfig)
            currentYieldOptimizer = yieldOptimizer
            yieldOptimizer.setBestLoadedAdObserver(bestLoadedAdObserver)
            // This context has no SELECTOR_ID_KEY, so a later triggerLoadFail with it emits no
            // int-selector-finished event.
            val taskExecutorServiceContext = TaskExecutorServiceContext(
                mapOf(
                    SELECTION_ID_KEY to selectionContext.selectionId,
                    SELECTION_CONTEXT_ID_KEY to selectionContext
                ),
            )

            val yieldOptimizerSelectionResult = yieldOptimizer.startSelection(
                activity,
                adUnitConfig,
                yieldOptimizerConfig,
                effectiveConfig,
                publisherAdConfig,
                adStorageController,
                appServices,
                selectionContext,
            )

            // The result goes straight to onComplete on the current coroutine. That call also
            // clears the running flag, although this path never set it.
            onComplete(yieldOptimizerSelectionResult, taskExecutorServiceContext)
            return
        }

        // When ads are already stored, no selector runs. Loaded is dispatched on the main
        // dispatcher and the running flag is cleared.
        if (adStorageController.storageSize > 0)
        {
            log("startSelection() - Exit(storageSize: ${adStorageController.storageSize})")

            // Dispatch ad loaded on the main thread
            withContext(Dispatchers.Main) {
                selectionContext.dispatchAdLoaded(taskExecutorService)
            }

            componentRunningController.isRunning = false
            return
        }

        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selection-started",
                adUnit = adUnit,
                selectionId = selectionContext.selectionId,
            ),
        )

        val adSelectors = adSelectorRegistry.getAdSelectors(effectiveConfig, publisherAdConfig, taskExecutorService)
        // With no selectors the method returns after clearing the flag, without dispatching loaded
        // or failed to the context.
        if (adSelectors.isEmpty())
        {
            componentRunningController.isRunning = false
            log("startSelection() - No Ad selectors available. - Exit")
            return
        }

        // Selectors run one after another, and the loop does not stop after a fill. Every selector
        // returned by the registry runs, and each reports through onComplete, onTimeout or
        // onFailure with its own context.
        for (adSelector in adSelectors)
        {
            log("startSelection() - ${adSelector.adSelectorType.name} (${adSelector.adSelectorType.systemName})")

            // Get Ad adapters & selector processors
            val adAdapters =
                adAdapterRegistry.getAdAdapters(effectiveConfig, publisherAdConfig, adSelector.adSelectorType, taskExecutorService)
            // Runs before the selector starts, so adapters switched into test mode load in that
            // mode during this run.
            setTestModeIfNeeded(adAdapters, activity = activity)

            // Get Ad config & stop conditions
            val adSelectorConfig = effectiveConfig.adSelectorConfigs[adSelector.adSelectorType.systemName]
            // Exiting on a missing selector config clears isRunning and dispatches an
            // INVALID_CONFIG failure. The remaining selectors are skipped too.
            if (adSelectorConfig == null)
            {
                log("startSelection() - AdSelectorConfig is null. - Exit")
                componentRunningController.isRunning = false
                selectionContext.dispatchAdLoadFailed(taskExecutorService, SiriusError(SelectionCode.INVALID_CONFIG))
                selectionContext.endSelection()
                return
            }

            val adStopConditions = adSelectorRegistry.getStopConditions(adSelectorConfig)
            // Only selector types with split processors get processors; the others receive null.
            val adSelectorProcessors = if (adSelector.adSelectorType.isSplitProcessors) {
                adSelectorRegistry.getSelectorProcessors(adSelectorConfig, adUnit, adAdapters, taskExecutorService)
            } else {
                null
            }

            // SELECTOR_ID_KEY is present only in contexts built here. It is what lets
            // triggerLoadFail emit the int-selector-finished telemetry.
            val taskExecutorServiceContext = TaskExecutorServiceContext(
                mapOf(
                    SELECTION_ID_KEY to selectionContext.selectionId,
                    SELECTOR_ID_KEY to adSelector.adSelectorId,
                    SELECTION_CONTEXT_ID_KEY to selectionContext
                ),
            )
            try {
                // The timeout covers both the selector run and onComplete. For example,
                // selectorTimeoutMillis = 15000 gives 15 seconds before
                // TimeoutCancellationException routes to onTimeout. A cancellation of the calling
                // coroutine that is not this timeout falls into the Throwable branch and is
                // reported as UNKNOWN.
                withTimeout(adSelector.selectorTimeoutMillis.toDuration(DurationUnit.MILLISECONDS)) {
                    numOfSelections++
                    BugsnagReporting.addMetadataByAdType("numberOfSelectionsFor", numOfSelections, adUnit.type)
                    // Called on every selector run with that run's adapters.
                    SelectionMetaData.checkCurrentMediation(adAdapters, adUnit)

                    val result = adSelector.startSelection(
                        activity,
                        effectiveConfig,
                        adAdapters,
                        adStopConditions,
                        adSelectorProcessors,
                        adStorageController,
                        appServices,
                        selectionContext,
                    )

                    onComplete(result, taskExecutorServiceContext)
                }
            } catch (timeoutException: TimeoutCancellationException) {
                onTimeout(taskExecutorServiceContext)
            } catch (exception: Throwable) {
                onFailure(
                    throwable = exception,
                    taskExecutorServiceContext = taskExecutorServiceContext,
                    error = SiriusError(SelectionCode.UNKNOWN, throwable = exception),
                )
            }
        }

        log("startSelection() - Exit")
    }

    override fun setActivity(activity: Activity)
    {
        activityWeakReference = WeakReference(activity)
    }

    // ****************************************************************
    // TaskExecutorCallback
    // ****************************************************************

    override fun onComplete(
        result: AdSelectorResults?,
        taskExecutorServiceContext: TaskExecutorServiceContext?,
    )
    {
        // Read only for the log line; a background app does not change the dispatch below.
        val isAppStarted = appLifecycleProvider.isStarted()
        log("onComplete(result: $result, isAppStarted: $isAppStarted) - Enter")
        componentRunningController.isRunning = false
        // Requires a non-null context that holds a SelectorControllerContext under
        // SELECTION_CONTEXT_ID_KEY. Otherwise this unsafe cast throws before anything is
        // dispatched, although the running flag has already been cleared.
        val selectionContext = taskExecutorServiceContext?.getMapField(SELECTION_CONTEXT_ID_KEY) as SelectorControllerContext

        when (result)
        {
            AdSelectorResults.FINISHED_FILL -> {
                selectionContext.dispatchAdLoaded(taskExecutorService)
            }

            AdSelectorResults.FINISHED_INTERRUPTED -> {
                Timber.w("$adUnit SelectorController onComplete() - Finished by outside interruption (app background etc).")
                // An interruption while startSelectionAfterResume is set is not reported as a
                // failure, because onAppStart restarts the selection.
                if (!startSelectionAfterResume)
                {
                    selectionContext.dispatchAdLoadFailed(taskExecutorService, SiriusError(SelectionCode.INTERRUPTED))
                }
            }

            else -> {
                // Maps the remaining results to failure codes. FINISHED_FAIL, a null result and
                // any unlisted value all become UNKNOWN.
                val selectionError = when (result)
                {
                    AdSelectorResults.FINISHED_NO_FILL -> SelectionCode.NO_FILL
                    AdSelectorResults.FINISHED_TIMEOUT -> SelectionCode.TIMEOUT
                    AdSelectorResults.NO_ADAPTERS -> SelectionCode.MISSING_ADAPTERS
                    AdSelectorResults.INVALID_CONFIG -> SelectionCode.INVALID_CONFIG
                    else -> SelectionCode.UNKNOWN
                }
                selectionContext.dispatchAdLoadFailed(taskExecutorService, SiriusError(selectionError))
            }
        }

        // Runs for every result, including a suppressed interruption, so the context is ended
        // exactly once here.
        selectionContext.endSelection()
        log("onComplete() - Exit")
    }

    override fun onFailure(
        throwable: Throwable?,
        taskExecutorServiceContext: TaskExecutorServiceContext?,
        error: SiriusError?,
    )
    {
        log("onFailure(${throwable?.message})")
        Timber.d(throwable)
        // Prefer the caller-provided error; fall back to UNKNOWN otherwise.
        val effectiveError = error ?: SiriusError(SelectionCode.UNKNOWN, throwable = throwable)
        // triggerLoadFail does the dispatch and cleanup, so onFailure and onTimeout differ only in
        // the result reason and the error they pass.
        triggerLoadFail(taskExecutorServiceContext, adSelectorResults = AdSelectorResults.FINISHED_FAIL, error = effectiveError)
        // Reporting happens only when there is a throwable, and it runs asynchronously in the
        // executor scope.
        throwable?.let { reportNonFatalCrashToBugsnagIfEnabled(it) }
    }

    override fun onTimeout(taskExecutorServiceContext: TaskExecutorServiceContext?)
    {
        log("onTimeout()")
        // The context from the selector loop carries a selector id, so a selector timeout also
        // emits int-selector-finished with the timeout reason.
        triggerLoadFail(
            taskExecutorServiceContext,
            adSelectorResults = AdSelectorResults.FINISHED_TIMEOUT,
            error = SiriusError(SelectionCode.TIMEOUT),
        )
    }

    // ****************************************************************
    // Lifecycle Callbacks
    // ****************************************************************

    open fun onAppStart()
    {
        log("onAppStart()")

        // The flag alone decides; startSelectionInternally still checks that the app is started
        // before it does anything.
        if (startSelectionAfterResume)
        {
            startSelectionInternally()
        }
    }

    open fun onAppStop()
    {
        log("onAppStop()")

        // Only modular ad types whose selection is running when the app stops are queued for a
        // restart on the next ON_START. Other types just run on.
        if (componentRunningController.isRunning && modularAdTypes.contains(adUnit.type))
        {
            startSelectionAfterResume = true
        }
    }

    /**
     * Hook for subclasses, called once at the start of each startSelection. The base class does
     * nothing here.
     */
    protected open fun onAutoLoadResolved(autoLoad: Boolean) {}

    suspend fun restartSelectionAfterDelay(
        adUnits: AdUnits,
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?,
        error: SiriusError,
    )
    {
        log("restartSelectionAfterDelay() - Entry")

        // retryLoadInterval is used as a Duration. Without a config, a unit config or an interval,
        // the error goes straight to the callback and no retry happens.
        val delay = appServices.configService.getOrFetchConfig().valueOrNull()?.adUnitConfigBy(adUnit)?.retryLoadInterval
        log("restartSelectionAfterDelay() - delay: $delay")
        if (delay == null)
        {
            o7AdsLoadCallback?.onAdLoadFailed(error = error)
            log("restartSelectionAfterDelay() - Exit")
            return
        }
        delay(duration = delay)
        // Runs a full startSelection after the wait, so the running guard and the config checks
        // apply again.
        startSelection(activity, o7AdsLoadCallback)
        log("restartSelectionAfterDelay() - Exit")
    }

    protected fun startSelectionInternally()
    {
        log("startSelectionInternally() - Entry")

        // While the app is in the background the flag stays set, so the next onAppStart tries
        // again.
        if (!appLifecycleProvider.isStarted())
        {
            log("startSelectionInternally() - App in background. - Exit")
            return
        }

        logInternal("startSelectionInternally() - Invoked")

        // Cleared even if the activity below has been collected; in that case no selection starts
        // and none stays queued.
        startSelectionAfterResume = false

        // Launched in a new coroutine so this non-suspending method returns at once.
        activityWeakReference?.get()?.let { activity ->
            taskExecutorService.scope.launch {
                startSelection(activity, o7AdsLoadCallback)
            }
        }

        log("startSelectionInternally() - Exit")
    }

    private fun reportNonFatalCrashToBugsnagIfEnabled(throwable: Throwable)
    {
        taskExecutorService.scope.launch {
            // A failed config fetch or a null flag ends the coroutine without reporting.
            val isReportingEnabled = appServices.configService.getOrFetchConfig().valueOrNull()?.nonFatalCrashReportingEnabled ?: return@launch

            if (isReportingEnabled)
            {
                logInternal("reportNonFatalCrash() - Invoked")
                BugsnagReporting.reportNonFatalCrash(throwable)
            }
        }
    }

    private fun triggerLoadFail(
        taskExecutorServiceContext: TaskExecutorServiceContext?,
        adSelectorResults: AdSelectorResults,
        error: SiriusError,
    )
    {
        log("triggerLoadFail() - Entry")
        componentRunningController.isRunning = false
        // Unlike onComplete, this is a safe cast. A null or missing context skips the context
        // dispatch but still notifies o7AdsLoadCallback below.
        val selectionContext = taskExecutorServiceContext?.getMapField(SELECTION_CONTEXT_ID_KEY) as? SelectorControllerContext
        taskExecutorServiceContext?.let {
            val selectionId = it.getMapField(SELECTION_ID_KEY)
            val selectorId = it.getMapField(SELECTOR_ID_KEY)
            // Both ids must be present with these exact types. Only contexts built in the selector
            // loop qualify, so the yield-optimizer and config-failure paths emit nothing here.
            if (selectionId is Long && selectorId is String)
            {
                appServices.lifecycleTelemetry.emit(
                    selectorLifecycleEvent(
                        eventName = "int-selector-finished",
                        adUnit = adUnit,
                        selectionId = selectionId,
                        adLoadResult = adSelectorResults.reason,
                    ),
                )
            }
        }
        selectionContext?.let {
            it.dispatchAdLoadFailed(taskExecutorService, error)
            it.endSelection()
        }
        // Called whether or not a context was found. This is the only notification on the
        // config-failure path.
        o7AdsLoadCallback?.onAdLoadFailed(error = error)
        log("triggerLoadFail() - Exit")
    }

    fun createSelectionId(activity: Activity): Long {
        val prefs: SharedPreferences = activity.getSharedPreferences(SELECTION_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // Puts each ad type in its own band of 10^8. For example, ordinal 2 gives 3 × 100,000,000
        // = 300,000,000.
        val adTypeOffset: Int = (adUnit.type.ordinal + 1) * BASE.pow(POWER_OF_EIGHT).toInt()
        val lastSelectionId = prefs.getLongSafe(SELECTION_ID_KEY, 0L)
        val newSelectionId: Long = when (lastSelectionId) {
            // A stored 0 counts as "no previous id", so the first id is random in [0, 10^7). If
            // the random draw is 0, the next call draws again.
            0L -> Random().nextInt(BASE.pow(POWER_OF_SEVEN).toInt()).toLong() // Use for first selection id.
            else -> lastSelectionId + 1L
        }
        // Only the bare counter is persisted. The type offset is added after saving, so all ad
        // units share one counter sequence.
        prefs.edit {
            putLong(SELECTION_ID_KEY, newSelectionId)
        }

        // For example, with ordinal 2 and a stored value of 1234, the new counter is 1235 and the
        // returned id is 300,001,235.
        val selectionId: Long = adTypeOffset.toLong() + newSelectionId
        log("createSelectionId() - selectionId: $selectionId")

        return selectionId
    }

    // ****************************************************************
    // Legacy
    // ****************************************************************

    @Deprecated(message = "Legacy unit test support. Remove usage wherever  possible.", replaceWith = ReplaceWith("startSelection()"))
    @Throws(InterruptedException::class)
    override fun startSelectionBlocking(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?,
    )
    {
        logInternal("startSelectionBlocking")
        // Blocks the calling thread until startSelection returns, including every selector run and
        // its timeout.
        runBlocking {
            startSelection(activity, o7AdsLoadCallback)
        }
    }

    /**
     * Resolve the AdUnitConfig for this controller's adUnit from the
     * inventory config, matching ids case-insensitively.
     */
    private suspend fun getConfig(): SiriusResult<NavidAdConfig.AdUnitConfig>
    {
        logInternal("getConfig")
        return when (val result = appServices.configService.getOrFetchConfig())
        {
            is SiriusResult.Success -> {
                val inventoryConfig = result.value
                // Any exception while reading legacyConfig becomes a PARSE_FAILED result that
                // keeps the throwable, so getConfig never throws from here.
                try
                {
                    // If ids repeat, the first match wins. No match gives MISSING_AD_UNIT, which
                    // startSelection reports as a start failure.
                    val adUnitConfig = inventoryConfig.legacyConfig.adUnits.firstOrNull { it.id.equals(adUnit.id, ignoreCase = true) } ?: return SiriusResult.Failure(
                        error =
                            SiriusError(
                                code = SelectionCode.MISSING_AD_UNIT,
                            ),
                    )
                    SiriusResult.Success(adUnitConfig)
                } catch (exception: Exception)
                {
                    SiriusResult.Failure(
                        error =
                            SiriusError(
                                code = ConfigCode.PARSE_FAILED,
                                throwable = exception,
                            ),
                    )
                }
            }
            is SiriusResult.Failure -> SiriusResult.Failure(error = result.error)
        }
    }

    // ****************************************************************
    // Test Mode
    // ****************************************************************

    private fun setTestModeIfNeeded(
        adAdapters: List<AdAdapter>,
        activity: Activity,
    )
    {
        logInternalW("setTestModeIfNeeded(${RuntimeConfig.isAnyAdapterTestModeActive})")

        if (RuntimeConfig.isAnyAdapterTestModeActive)
        {
            for (adapter in adAdapters)
            {
                if (adapter is Debuggable)
                {
                    // Only adapters that implement Debuggable and whose network name is listed in
                    // activeAdapterTestModes are switched. The others load normally.
                    if (RuntimeConfig.activeAdapterTestModes.contains(adapter.creationContext.common.adNetworkName)) adapter.setTestMode(activity)
                }
            }
        }
    }

    // ****************************************************************
    // Log
    // ****************************************************************

    private fun log(log: String) = Timber.client("core").d("[BaseAdSelectorController] $adUnit $log")

    private fun logInternal(log: String) = Timber.internal("core").d("[BaseAdSelectorController] $adUnit $log")

    private fun logInternalV(log: String) = Timber.internal("core").v("[BaseAdSelectorController] $adUnit $log")

    private fun logInternalW(log: String) = Timber.internal("core").w("[BaseAdSelectorController] $adUnit $log")

    // ****************************************************************
    // Static
    // ****************************************************************

    companion object
    {
        // SharedPreferences file that holds the last counter value from createSelectionId.
        const val SELECTION_SHARED_PREFERENCE = "O7SelectionIdBase"
        // Used twice: as the preference key for the counter, and as the map key for the selection
        // id in TaskExecutorServiceContext.
        const val SELECTION_ID_KEY = "selectionId"
        private const val SELECTOR_ID_KEY = "selectorId"

        // Key under which the SelectorControllerContext travels in the executor context, read back
        // by onComplete and triggerLoadFail.
        private const val SELECTION_CONTEXT_ID_KEY = "controllerContext"

        // Raised to POWER_OF_EIGHT for the per-type offset (10^8) and to POWER_OF_SEVEN for the
        // random first counter bound (10^7).
        const val BASE: Double = 10.0
        const val POWER_OF_EIGHT: Double = 8.0
        const val POWER_OF_SEVEN: Double = 7.0
    }
}
