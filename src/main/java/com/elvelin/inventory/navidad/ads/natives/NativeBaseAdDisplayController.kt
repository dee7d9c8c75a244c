/*
 * Contract a native ad display controller offers: readiness, show with a map of app views, close,
 * and an optional show-lifecycle listener.
 */
package com.elvelin.inventory.navidad.ads.natives

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener

interface NativeBaseAdDisplayController {

    var adShowLifecycleListener: AdShowLifecycleListener?

    fun isAdReady(): Boolean

    fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback, adViews: Map<String, View>)

    fun closeAd()
}
