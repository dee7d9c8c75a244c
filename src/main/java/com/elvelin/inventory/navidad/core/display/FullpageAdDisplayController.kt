/*
 * Declares how a fullpage ad is shown from an activity, with an optional listener for show
 * lifecycle steps.
 */
package com.elvelin.inventory.navidad.core.display

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback

/**
 * Controller for fullpage ad display.
 */
interface FullpageAdDisplayController {
    var adShowLifecycleListener: AdShowLifecycleListener?

    fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback?)
}
