/*
 * Display controller for native ads of one ad unit: show records the app callback and runs showAd,
 * which checks for a stored result and non-empty views before handing the adapter's show to the
 * base invokeShow. isAdReady and closeAd read the same stored result, and closeAd expires it only
 * once it has left READY.
 */
package com.elvelin.inventory.navidad.ads.natives

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.adapter.NativeAdPlaceholderViews
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.display.AdDisplayController
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger

class NativeAdDisplayControllerImpl(
    adDisplayRegistry: AdDisplayRegistry,
    adUnitResultProcessor: AdUnitResultProcessor,
    taskExecutorService: TaskExecutorService,
    appServices: AppServices,
    override val adUnit: AdUnits
) : AdDisplayController(
    adDisplayRegistry,
    adUnitResultProcessor,
    taskExecutorService,
    appServices
),
    NativeBaseAdDisplayController {

    override fun isAdReady(): Boolean {
        // With no stored result this is false; otherwise the adapter decides, which assumes the
        // stored adapter is a NativeAdAdapter.
        val adUnitResult = retrieveAdUnitResult(false) ?: return false
        val adAdapter = adUnitResult.adAdapter as NativeAdAdapter
        return adAdapter.isAdReady()
    }

    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback, adViews: Map<String, View>) {
        logger().info(LogMarkers.getFor(adUnit), "show")
        appServices.lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-show", adUnit))
        // The parameter is non-null, so this block always runs and the callback is in place before
        // showAd starts.
        o7AdsShowCallback.let {
            this.o7AdsShowCallback = it
            showAd(activity, adViews)
        }
        logger().debug("show() - Exit")
    }

    override fun closeAd() {
        val adUnitResult = retrieveAdUnitResult(false) ?: return
        // A READY result has not been shown, so it is left untouched and the adapter is not
        // closed.
        if (adUnitResult.state == AdUnitResultStates.READY) {
            logger().debug("closeAd() - Ad state is ${adUnitResult.state}, ad was not shown yet - Exit")
            return
        } else {
            // Any other state is marked EXPIRED and reported to the processor before the adapter
            // closes and the callback is dropped.
            adUnitResult.state = AdUnitResultStates.EXPIRED
            adUnitResultProcessor.onUpdateAdUnitResult(adUnit, adUnitResult)
        }
        val adAdapter = adUnitResult.adAdapter as NativeAdAdapter
        adAdapter.closeAd()
        this.o7AdsShowCallback = null
    }

    private fun showAd(activity: Activity, adViews: Map<String, View>) {
        val adUnitResult = retrieveAdUnitResult(true)
        if (adUnitResult == null) {
            // Both failure paths post their callback to the main thread and return without
            // starting the adapter's show.
            taskExecutorService.executeTaskOnMainThread {
                fireAdNotReady()
            }
            logger().debug("showAd() - Ad unit result null - Exit")
            return
        }
        if (adViews.isEmpty()) {
            logger().debug("AdResult is null")
            taskExecutorService.executeTaskOnMainThread {
                adShowFailed(
                    adUnitResult.adAdapter,
                    SiriusError(ShowCode.NO_NATIVE_VIEWS_GIVEN)
                )
            }
            logger().debug("showAd() - Exit")
            return
        }
        val adAdapter = adUnitResult.adAdapter as NativeAdAdapter
        val adView = NativeAdPlaceholderViews(adViews)
        // The controller itself is passed as the adapter's show callback; the lambda and the
        // DISPLAYED state go to the base class.
        super.invokeShow(adUnitResult, {
            onAdWillShow(adAdapter)
            adAdapter.showNativeAd(activity, this, adView)
        }, AdUnitResultStates.DISPLAYED)
    }
}
