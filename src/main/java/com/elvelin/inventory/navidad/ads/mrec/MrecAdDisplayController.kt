/*
 * Declares the contract for showing an Mrec in a host view for an activity, closing it, and
 * holding a listener for show lifecycle events.
 */
package com.elvelin.inventory.navidad.ads.mrec

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener

interface MrecAdDisplayController {

    fun show(activity: Activity, hostView: A11ModalHostView, o7AdsShowCallback: O7AdsShowCallback?)

    fun close()

    var adShowLifecycleListener: AdShowLifecycleListener?

}
