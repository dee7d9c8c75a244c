package com.elvelin.inventory.navidad.ads.util.adcontainer

import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.logging.logger

/**
 * Base class for all [AdContainerChoreographer] that will show ads provided
 * by a partner 3P SDKs.
 *
 * Inheriting classes can override or access a few properties and methods to do
 * their work.
 */
abstract class BaseAdContainerChoreographer<T : AdAdapter> : AdContainerChoreographer<T> {
    /**
     * The ad unit "managed" or "driven" by this choreographer.
     */
    protected abstract val adUnit: AdUnits

    /**
     * The app's view group defined as the container where ads will be shown.
     */
    protected var appAdContainer: ViewGroup? = null

    /**
     * Navidad's container for displaying ads.
     */
    protected var navidadAdContainer: BaseAdContainer<T>? = null

    override val isAppContainerValid: Boolean get() = appAdContainer != null

    override fun display(
        adAdapter: T,
        appServices: AppServices,
        adUnit: AdUnits,
        callback: AdAdapterShowCallback,
    ) {
        val providerAdView = getProviderAdView(adAdapter, callback)

        // With no provider view the call returns early and the container is neither updated nor
        // shown.
        providerAdView ?: return logger().debug("AdapterView null, returning.")

        logger().debug("Displaying container with new adAdapter.")
        // A view can have only one parent, so it is detached before setAd adds it, which would
        // otherwise throw.
        removeViewFromParent(providerAdView) // and remove it from its parent

        // then add the ad view to Navidad's container and show it
        navidadAdContainer!!.setAd(adAdapter, providerAdView)
        // Precondition: navidadAdContainer must already be set, or the non-null assertions above
        // throw.
        displayContainer(navidadAdContainer!!, appServices, adUnit)
    }

    /**
     * Get the [View] from the [adAdapter].
     *
     * @param adAdapter the thing that holds the ad view.
     * @param adAdapterShowCallback the thing to send ad events.
     *
     * @return An ad view if [adAdapter] contains one. `null` for otherwise.
     */
    protected abstract fun getProviderAdView(
        adAdapter: T,
        adAdapterShowCallback: AdAdapterShowCallback,
    ): View?

    override fun display(
        appServices: AppServices,
        adUnit: AdUnits,
        callback: AdAdapterShowCallback,
    ) {
        logger().debug("Displaying previously shown container.")
        // Shows whatever ad the container last received; it throws if no container has been set.
        displayContainer(navidadAdContainer!!, appServices, adUnit)
    }

    override fun hide(
        appServices: AppServices,
        adUnit: AdUnits,
    ) {
        navidadAdContainer?.hideContainer()
    }

    override fun clean() {
        navidadAdContainer?.cleanContainer()
        // The Navidad container reference is kept, so a later display call can reattach it once a
        // new app container is set.
        appAdContainer = null
    }

    protected fun removeViewFromParent(view: View) {
        (view.parent as? ViewManager)?.removeView(view)
    }

    private fun displayContainer(
        navidadAdContainer: BaseAdContainer<T>,
        appServices: AppServices,
        adUnit: AdUnits,
    ) {
        // Move Navidad's container into the app's container unless it is already there
        navidadAdContainer.takeUnless { appAdContainer == it.parent }?.run {
            // Detaching from any earlier parent first avoids the exception for adding a view that
            // already has a parent.
            removeViewFromParent(this)
            // Throws if appAdContainer is null, so callers should check isAppContainerValid first.
            appAdContainer!!.addView(
                this,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        // Called even when no move happened, so a hidden container already in place becomes
        // visible again.
        navidadAdContainer.showContainer()
    }
}
