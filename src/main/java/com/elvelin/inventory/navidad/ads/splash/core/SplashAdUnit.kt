/*
 * Connects a splash ad unit to a selector and a display controller, the same way HotSplashAdUnit
 * does. load hands off to the selector, and show hands off to the display controller. At
 * construction the selector is registered as the display controller's show lifecycle listener, so
 * show events reach it.
 */
package com.elvelin.inventory.navidad.ads.splash.core

import android.app.Activity
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.ads.splash.SplashBaseAdDisplayController
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener
import com.elvelin.inventory.navidad.core.selection.AdSelectorController

@Suppress("unused")
internal class SplashAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: AdSelectorController,
    private val displayController: SplashBaseAdDisplayController,
) : AdType.Splash {

    init {
        // The cast throws ClassCastException if the selector does not also implement
        // AdShowLifecycleListener, so construction fails.
        displayController.adShowLifecycleListener = selectorController as AdShowLifecycleListener
    }

    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        selectorController.startSelectionWhenAppInStartedState(activity, o7AdsLoadCallback)
    }

    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        // The caller's callback goes straight to the display controller, which keeps it for
        // reporting.
        displayController.show(activity, o7AdsShowCallback)
    }
}
