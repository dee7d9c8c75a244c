package com.elvelin.inventory.navidad.core.selection

import android.app.Activity
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener
import com.elvelin.inventory.navidad.core.yieldoptimizer.BestLoadedAdObserver

/**
 * Interface for controlling the ad selection process within the SDK.
 */
interface AdSelectorController : AdShowLifecycleListener {

    /**
     * Sets the activity.
     *
     * @param activity The Activity to use.
     */
    fun setActivity(activity: Activity)

    /**
     * Sets custom parameters.
     *
     * @param customParameters A map containing custom parameters.
     */
    fun setCustomParameters(customParameters: Map<String, Any>?) {}

    /**
     * Blocking variant of the ad selection process, kept for legacy unit tests.
     * The calling thread may be interrupted while waiting.
     *
     * @param activity The Activity to use.
     * @param o7AdsLoadCallback The callback for ad loading.
     */
    @Throws(InterruptedException::class)
    @Deprecated(
        message = "Legacy unit test support. Remove usage wherever  possible.",
        replaceWith = ReplaceWith(expression = "startSelection()")
    )
    /**
     * Blocks the calling thread until selection finishes. It throws InterruptedException if that
     * thread is interrupted, so callers must handle or propagate it.
     */
    fun startSelectionBlocking(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?
    )

    /**
     * Start an asynchronous ad selection process.
     *
     * @param activity The Activity to use.
     * @param o7AdsLoadCallback The callback for ad loading.
     */
    suspend fun startSelection(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback?)

    /**
     * Waits asynchronously until the app is in a started state and then performs
     * a workflow similar to startSelection().
     *
     * @param activity The Activity to use.
     * @param o7AdsLoadCallback The callback for ad loading.
     */
    suspend fun startSelectionWhenAppInStartedState(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback?)

    /**
     * Sets the best loaded ad observer.
     */
    fun setBestLoadedAdObserver(observer: BestLoadedAdObserver?) {
    }
}
