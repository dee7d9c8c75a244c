/*
 * The display contract used by splash ad units: a slot for a show lifecycle listener and a show
 * call that takes the caller's callback.
 */
package com.elvelin.inventory.navidad.ads.splash

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener

interface SplashBaseAdDisplayController {
    var adShowLifecycleListener : AdShowLifecycleListener?
    fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback)
}
