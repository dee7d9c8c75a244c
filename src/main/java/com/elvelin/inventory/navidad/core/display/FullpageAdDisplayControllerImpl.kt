/*
 * Shows fullpage ads for one ad unit and keeps the activity's display cutout mode in step with the
 * ad. show() saves the activity and its cutout mode, then queues showAd() on the sequential
 * executor, where showAd() takes a stored result and passes it to the adapter through invokeShow.
 * adDismissed and adShowFailed put the saved mode back. On a failed show, the lifecycle listener
 * may ask for a fallback, which reruns showAd in retry mode before the original error is reported.
 */
package com.elvelin.inventory.navidad.core.display

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.FullpageAdAdapter
import com.elvelin.inventory.navidad.core.common.getCurrentDisplayCutout
import com.elvelin.inventory.navidad.core.common.setDisplayCutout
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference

class FullpageAdDisplayControllerImpl(
    adDisplayRegistry: AdDisplayRegistry,
    adUnitResultProcessor: AdUnitResultProcessor,
    taskExecutorService: TaskExecutorService,
    appServices: AppServices,
    override val adUnit: AdUnits
) : AdDisplayController(adDisplayRegistry, adUnitResultProcessor, taskExecutorService, appServices),
    FullpageAdDisplayController {

    /**
     * Weak, so the controller does not keep the activity alive; set by each show() and read when
     * the ad ends.
     */
    private var activityRef: WeakReference<Activity>? = null
    private val displayCutoutNever =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER

    //cutout mode restored on the activity once the ad is gone
    private var displayCutoutDefault: Int? = 3
    /**
     * True from API level P up to, but not including, VANILLA_ICE_CREAM; outside that range every
     * cutout read and write here is skipped.
     */
    private val cutoutSupported =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM

    override var adShowLifecycleListener: AdShowLifecycleListener? = null

    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback?) {
        activityRef = WeakReference(activity)

        // Read on the calling thread before any work is queued, so the mode is saved before an ad
        // switches it to NEVER.
        if (cutoutSupported){
            displayCutoutDefault = activity.getCurrentDisplayCutout()
        }

        // Queued work runs one task at a time. The callback is stored before showAd, so
        // adShowFailed can report back to this caller.
        this.taskExecutorService.executeTaskSequentially {
            logger().info(LogMarkers.getFor(adUnit), "show")
            appServices.lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-show", adUnit))
            adShowLifecycleListener?.onFullpageAdShowRequested()
            this.o7AdsShowCallback = o7AdsShowCallback
            showAd(activity)
            logger().debug("show() - Exit")
        }
    }

    /**
     * Returns false only when no stored result is found; the fallback path in adShowFailed uses
     * this to see whether the retry produced an ad.
     */
    private fun showAd(activity: Activity, isRetry: Boolean = false): Boolean {
        val result = retrieveAdUnitResult(true)
        if (result == null) {
            // On a retry the not-ready event is not fired, because adShowFailed reports the
            // original error instead.
            if (!isRetry) {
                taskExecutorService.executeTaskOnMainThread {
                    fireAdNotReady()
                }
            }
            logger().debug("showAd() - Ad unit result null - Exit")

            return false
        }

        val adapter = (result.adAdapter as FullpageAdAdapter)

        // Ads from the "elvelin" network keep the activity's cutout mode; others switch to NEVER
        // on the main thread.
        if (cutoutSupported && adapter.adNetworkName != "elvelin") {
            taskExecutorService.executeTaskOnMainThread {
                activity.setDisplayCutout(displayCutoutNever)
            }
        }
        // The show steps go to invokeShow as a lambda, along with AdUnitResultStates.EXPIRED; the
        // adapter gets this controller as its callback target.
        invokeShow(result, {
            onAdWillShow(adapter)
            adapter.showNewAd(activity, this)
        }, AdUnitResultStates.EXPIRED)
        return true
    }

    override fun adShown(adAdapter: AdAdapter) {
        super.adShown(adAdapter)
        this.adShowLifecycleListener?.onFullpageAdShown(adAdapter.adProviderId)
    }

    override fun adDismissed(adAdapter: AdAdapter) {
        super.adDismissed(adAdapter)
        if (cutoutSupported) {
            // The weak reference returns null once the activity is gone, and then no mode is
            // restored.
            this.activityRef!!.get()?.let {
                it.setDisplayCutout(displayCutoutDefault)
            }
        }
    }

    override fun adShowFailed(adAdapter: AdAdapter?, error: SiriusError) {
        // Must run on the main thread; the else branch below calls the show callback directly,
        // without posting.
        taskExecutorService.ensureMainThread()

        if (cutoutSupported) {
            this.activityRef!!.get()?.let {
                it.setDisplayCutout(displayCutoutDefault)
            }
        }

        val adProviderId = adAdapter?.adProviderId
        logger().info(
            LogMarkers.getFor(adUnit),
            "Ad show failed: " + (adProviderId ?: "null") + " [" + error + "]"
        )

        val adShowLifecycleListener = this.adShowLifecycleListener
        //aborted callback - as we did not actually show the ad
        if (adAdapter != null && adProviderId != null && adShowLifecycleListener != null) {
            val activity = activityRef?.get()

            // Example: the listener answers true and the activity is still alive, so showAd runs
            // again with isRetry=true. If it returns false, the first adapter's info and error go
            // to the main thread. If the retry shows an ad, nothing is reported for the first
            // failure.
            adShowLifecycleListener.onAdShowFailed(adProviderId) { fallbackNeeded ->
                if (fallbackNeeded && activity != null) {
                    taskExecutorService.executeTaskSequentially {
                        if (!showAd(activity, isRetry = true)) {
                            //fallback ad could not be shown
                            taskExecutorService.executeTaskOnMainThread {
                                this.o7AdsShowCallback?.onAdShowFailed(
                                    adAdapter!!.adInfo, error, AdCallbackParams.from(
                                        adAdapter
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // With no fallback, or with the activity gone, the original error is posted to
                    // the main thread.
                    taskExecutorService.executeTaskOnMainThread {
                        this.o7AdsShowCallback?.onAdShowFailed(
                            adAdapter!!.adInfo,
                            error,
                            AdCallbackParams.from(adAdapter)
                        )
                    }
                }
            }
        } else {
            this.o7AdsShowCallback?.onAdShowFailed(
                adAdapter?.adInfo,
                error,
                AdCallbackParams.from(adAdapter)
            )
        }
    }
}
