/*
 * Runs one blocking ad load. load asks the subclass's preProcess for a starting state, calls
 * process only when that state is ACTIVE, and then always runs postProcess. process starts the
 * adapter's prepareNewAd on the main thread and waits on stateCondition under stateLock for up to
 * the adapter's timeout. The adapter answers through adLoaded or adLoadFailed, which take the same
 * lock, move ACTIVE to LOADED or FAILED and wake the waiter. If no signal arrives in time, the
 * waiter sets TIMEOUT.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterProcessorLoadCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting
import com.elvelin.inventory.navidad.o7.services.NavidadStatisticsReport
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class BaseAdSelectorProcessor(
    override val adAdapter: AdAdapter,
    override val adUnit: AdUnits,
    protected val adStorage: AdStorageController,
    protected val taskExecutorService: TaskExecutorService
) : AdSelectorProcessor, AdAdapterProcessorLoadCallback {

    override var creativeApis: List<CreativeApi>? = null
    protected var loadError: AdRequestError? = null

    var state: AdSelectorProcessor.States? = null
    protected var requestIndex: Int = 0

    /**
     * Guards state between the thread running process and the thread that delivers adapter
     * callbacks; stateCondition is the condition process waits on.
     */
    protected val stateLock: Lock = ReentrantLock()
    protected val stateCondition: Condition = stateLock.newCondition()

    private var selectionContext: SelectionContext? = null

    protected abstract fun preProcess(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?
    ): AdSelectorProcessor.States

    protected abstract fun postProcess()

    override fun load(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?
    ): AdSelectorProcessor.States {
        this.requestIndex = requestIndex
        this.selectionContext = selectionContext
        // The state is set before process starts, so the callbacks, which only act while the state
        // is ACTIVE, treat this attempt as live.
        state = preProcess(selectionContext, selectorControllerContext, activity, requestIndex, rtbImpressionExtension, preCachedProcessor, floorPrice, scoreAdjustmentFactor)
        if (state == AdSelectorProcessor.States.ACTIVE) {
            state = process(activity)
        }
        //query is processed or stopped
        postProcess()
        return state!!
    }

    protected open fun process(activity: Activity): AdSelectorProcessor.States {
        // Without a request context the adapter cannot be asked for an ad, so the attempt ends as
        // STOPPED without waiting.
        val requestContext = adAdapter.requestContext ?: run {
            logger().debug("Invalid request context for ${adAdapter.adProviderId}")
            return AdSelectorProcessor.States.STOPPED
        }

        requestContext.rtbCreativeApis = creativeApis

        logger().debug("Loading ad for ${adAdapter.adProviderId}")

        stateLock.withLock {
            try {
                // The semaphore starts at zero, so acquire blocks until the main-thread task has
                // begun. This thread keeps holding stateLock until await releases it, so a
                // callback fired from inside prepareNewAd waits for the lock and cannot signal
                // before the wait has started.
                val adLoadTimeoutLatch = Semaphore(0)
                taskExecutorService.executeTaskOnMainThread {
                    adLoadTimeoutLatch.release()
                    adAdapter.prepareNewAd(this, activity, requestContext)
                }
                adLoadTimeoutLatch.acquire()
                // loaded is false only when the adapter's timeout passes with no signal; a
                // callback arriving after that finds the state no longer ACTIVE and is ignored.
                val loaded = stateCondition.await(adAdapter.adapterLoadTimeoutMillis, TimeUnit.MILLISECONDS)
                // The ACTIVE check stops a result that arrived just as the wait timed out from
                // being overwritten with TIMEOUT.
                if (!loaded && (state == AdSelectorProcessor.States.ACTIVE)) {
                    logger().debug("Load ad timeout for ${adAdapter.adProviderId}")
                    state = AdSelectorProcessor.States.TIMEOUT
                    NavidadStatisticsReport.increaseTimeout(adUnit)
                    BugsnagReporting.addMetadataByAdType(
                        "numberOfLoadTimeoutsFor",
                        NavidadStatisticsReport.getTimeoutsPerAdType(adUnit.type),
                        adUnit.type
                    )
                    loadError = AdRequestError(
                        AdAdapterLoadErrors.TIMEOUT,
                        null
                    )
                }
            } catch (e: InterruptedException) {
                // After an interrupt the state stays as it was, which is still ACTIVE unless a
                // callback had already changed it.
                logger().debug("Failed to load new ad for ${adAdapter.adProviderId} because of $e")
            }
        }
        return state!!
    }

    override fun adLoaded(adAdapter: AdAdapter) {
        stateLock.withLock {
            // This metadata is recorded on every loaded callback, even one that arrives after a
            // timeout or failure.
            selectionContext?.let {
                BugsnagReporting.addMetadataByAdType(
                    "lastLoadedAdProviderFor",
                    adAdapter.adNetworkName,
                    it.adType
                )
            }
            // Only the first outcome counts: once the state has left ACTIVE, later loaded or
            // failed callbacks change nothing.
            if (state == AdSelectorProcessor.States.ACTIVE) {
                logger().debug("Loaded ad for ${adAdapter.adProviderId}")
                state = AdSelectorProcessor.States.LOADED
                stateCondition.signal()
            }
        }
    }

    override fun adLoadFailed(
        adAdapter: AdAdapter,
        loadError: AdRequestError
    ) {
        stateLock.withLock {
            if (state == AdSelectorProcessor.States.ACTIVE) {
                logger().debug("Load ad failed for ${adAdapter.adProviderId} with error ${loadError.adAdapterLoadError}")
                logger().debug("Load ad failed for ${adAdapter.adProviderId} with error ${loadError.errorMessage}")
                state = AdSelectorProcessor.States.FAILED
                this.loadError = loadError
                stateCondition.signal()
            }
        }
    }

    override fun cleanUp() {
        adAdapter.cleanup()
    }

    override fun postLoaded() {}

}
