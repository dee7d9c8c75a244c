/*
 * Extends AdAdapter with a show step that draws a splash ad on an Activity and reports events
 * through a show callback.
 */
package com.elvelin.inventory.navidad.ads.splash

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback

internal interface SplashAdAdapter : AdAdapter {
    fun show(activity: Activity, adAdapterShowCallback: AdAdapterShowCallback)
}
