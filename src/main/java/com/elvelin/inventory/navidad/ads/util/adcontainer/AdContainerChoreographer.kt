package com.elvelin.inventory.navidad.ads.util.adcontainer

import android.app.Activity
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback

/**
 * Interface that defines a contract around handling the logic of showing and tracking the currently displayed ad.
 *
 * Typically, this involves taking a provider ad view (the thing actually showing up as a banner)
 * and putting it inside a [BaseAdContainer].
 */
interface AdContainerChoreographer<T : AdAdapter> {
    /**
     * Whether the app defined a view group.
     */
    val isAppContainerValid: Boolean

    /**
     * Display the given [adAdapter] using Navidad in the application view container.
     *
     * @param adAdapter the 3rd-party ad adapter with which to display an ad. Contains the ad info.
     * @param appServices used by the Navidad SDK to function properly.
     * @param adUnit the ad unit for which we want to display an ad for.
     * @param callback for passing ad events to the [adAdapter] and manager.
     */
    fun display(
        adAdapter: T,
        appServices: AppServices,
        adUnit: AdUnits,
        callback: AdAdapterShowCallback,
    )

    /**
     * Display the previously shown container in the application view container.
     *
     * @param appServices used by the Navidad SDK to function properly.
     * @param adUnit the ad unit for which we want to display an ad.
     * @param callback for passing ad events.
     */
    fun display(
        appServices: AppServices,
        adUnit: AdUnits,
        callback: AdAdapterShowCallback,
    )

    /**
     * Hide the currently shown ad container.
     */
    fun hide(
        appServices: AppServices,
        adUnit: AdUnits,
    )

    /**
     * Directly sets the ModalHostView to the container after it's "pre-rendered."
     *
     * @param hostView The pre-rendered ModalHostView
     */
    fun setHostView(
        activity: Activity,
        hostView: A11ModalHostView
    )

    /**
     * Frees resources specific to this choreographer.
     */
    fun clean()
}
