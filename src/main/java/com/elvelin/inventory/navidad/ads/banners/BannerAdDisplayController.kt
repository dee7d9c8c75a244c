package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener

/**
 * Drives showing, hiding and reloading of banners in a modal host view.
 */
interface BannerAdDisplayController {

    /**
     * Indicate that a banner should be auto reloaded
     */
    var autoLoad: Boolean

    /**
     * Shows the banner in the given host view
     */
    fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback?)

    /**
     * Hides the banner
     */
    fun hide()

    /**
     * Listener for the ad show lifecycle events
     */
    var adShowLifecycleListener: AdShowLifecycleListener?

    /**
     * Default is a no-op; implementations override it only when they track a current ad.
     */
    fun completeCurrentAd() {
    }
}
