/*
 * Delivers the outcome of a selection to the optional load callback, posting it to the main thread
 * through the task executor. After the first load or failure dispatch, every later dispatch is
 * skipped until endSelection clears the flag. Each method logs entry and exit at verbose level,
 * tagged with the ad unit.
 */
package com.elvelin.inventory.navidad.core.selection.context

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class SelectorControllerContext(
    private val adStorageController: AdStorageController,
    val adUnit: AdUnits,
    private val callback: O7AdsLoadCallback?,
    val selectionId: Long,
    val customParameters: Map<String, Any>? = null,
) {
    // Guards against delivering more than one callback per selection
    private val callbackDispatched = AtomicBoolean(false)

    fun dispatchAdLoaded(taskExecutorService: TaskExecutorService) {
        log("dispatchAdLoaded() - Entry")
        // getAndSet flips the flag and returns its previous value atomically, so only the caller
        // that saw false dispatches, even if a load and a failure race.
        if (!callbackDispatched.getAndSet(true)) {
            log("dispatchAdLoaded() - onAdLoaded()")
            taskExecutorService.executeTaskOnMainThread {
                // Storage is read when the main-thread task runs, not when dispatch is called. A
                // missing result, adapter or ad info turns into an UNKNOWN failure instead.
                val result = adStorageController.retrieveAdResult(null)
                val adAdapter = result?.adAdapter
                val adInfo = adAdapter?.adInfo

                if (adInfo == null) {
                    callback?.onAdLoadFailed(SiriusError(SelectionCode.UNKNOWN))
                } else {
                    callback?.onAdLoaded(adInfo, AdCallbackParams.from(adAdapter))
                }
            }
        }
        log("dispatchAdLoaded() - Exit")
    }

    fun dispatchAdLoadFailed(taskExecutorService: TaskExecutorService, error: SiriusError) {
        log("dispatchAdLoadFailed() - Entry")
        if (!callbackDispatched.getAndSet(true)) {
            log("dispatchAdLoadFailed() - onAdLoadFailed()")
            taskExecutorService.executeTaskOnMainThread {
                callback?.onAdLoadFailed(error)
            }
        }
        log("dispatchAdLoadFailed() - Exit")
    }

    /**
     * Until this runs, both dispatch methods only log and deliver nothing.
     */
    fun endSelection() {
        log("endSelection()")
        callbackDispatched.set(false)
    }

    private fun log(message: String) {
        Timber.internal().v("[SelectorControllerContext] $adUnit $message")
    }
}
