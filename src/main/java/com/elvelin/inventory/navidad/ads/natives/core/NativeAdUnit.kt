/*
 * Native ad unit that hands loading to a selector controller, and showing, closing and readiness
 * checks to a display controller. The constructor links the two controllers so that show events
 * from the display controller reach the selector.
 */
package com.elvelin.inventory.navidad.ads.natives.core

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.ads.natives.NativeBaseAdDisplayController
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener
import com.elvelin.inventory.navidad.core.selection.AdSelectorController

class NativeAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: AdSelectorController,
    private val displayController: NativeBaseAdDisplayController,
) : AdType.Native {

    init {
        // The cast throws ClassCastException if the selector does not also implement
        // AdShowLifecycleListener, so a native unit can only be built with such a selector. It
        // runs at construction, so the listener is set before any show.
        displayController.adShowLifecycleListener = selectorController as AdShowLifecycleListener
    }

    override suspend fun load(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback
    ) {
        selectorController.startSelectionWhenAppInStartedState(
            activity,
            o7AdsLoadCallback
        )
    }

    override fun show(
        activity: Activity,
        o7AdsShowCallback: O7AdsShowCallback,
        map: Map<String, View>,
    ) {
        // The caller's view map is passed on as adViews unchanged; the display controller decides
        // which keys it reads.
        displayController.show(
            activity = activity,
            o7AdsShowCallback = o7AdsShowCallback,
            adViews = map
        )
    }

    override fun closeAd() {
        displayController.closeAd()
    }

    override fun isAdReady(): Boolean {
        return displayController.isAdReady()
    }
}
