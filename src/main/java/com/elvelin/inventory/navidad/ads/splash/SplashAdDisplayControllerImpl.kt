/*
 * Shows a splash ad that an earlier selection stored as an ad unit result. show logs the call,
 * emits an api-ad-show lifecycle event and keeps the caller's callback, then looks up the stored
 * result. If there is no result, it reports not-ready on the main thread. Otherwise it casts the
 * result's adapter to SplashAdAdapter and gives invokeShow a task that calls onAdWillShow and then
 * the adapter's show, with this controller as the adapter's show callback.
 */
package com.elvelin.inventory.navidad.ads.splash

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.display.AdDisplayController
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger

internal class SplashAdDisplayControllerImpl(
    adDisplayRegistry: AdDisplayRegistry,
    adUnitResultProcessor: AdUnitResultProcessor,
    taskExecutorService: TaskExecutorService,
    appServices: AppServices,
    override val adUnit: AdUnits,
) : AdDisplayController(adDisplayRegistry, adUnitResultProcessor, taskExecutorService, appServices), SplashBaseAdDisplayController {

    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        logger().info(LogMarkers.getFor(adUnit), "show")
        appServices.lifecycleTelemetry.emit(
            apiLifecycleEvent("api-ad-show", adUnit)
        )
        // Must be set before showAd, because both of its paths report back through this
        // controller.
        this.o7AdsShowCallback = o7AdsShowCallback
        showAd(activity)
        logger().debug("show() - Exit")
    }

    private fun showAd(activity: Activity) {
        val adUnitResult = retrieveAdUnitResult(true)

        if (adUnitResult == null) {
            // Posted to the main thread rather than called inline, so the not-ready report arrives
            // there whichever thread show ran on.
            taskExecutorService.executeTaskOnMainThread(Runnable { fireAdNotReady() })
            logger().debug("showAd() - Ad unit result null - Exit")
            return
        }

        // The cast throws ClassCastException if the stored adapter is not a SplashAdAdapter.
        val adAdapter = adUnitResult.adAdapter as SplashAdAdapter

        // The result is handed over with state DISPLAYED, and the adapter's show runs only inside
        // the task.
        invokeShow(
            adUnitResult = adUnitResult,
            task = {
                onAdWillShow(adAdapter)
                adAdapter.show(
                    activity = activity,
                    adAdapterShowCallback = this
                )
            },
            state = AdUnitResultStates.DISPLAYED
        )
    }
}
