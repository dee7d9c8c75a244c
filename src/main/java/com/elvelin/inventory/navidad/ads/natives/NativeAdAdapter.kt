/*
 * Adapter contract for native ads: show into caller-supplied placeholder views, report readiness,
 * and close the ad.
 */
package com.elvelin.inventory.navidad.ads.natives

import android.app.Activity
import com.elvelin.inventory.api.adapter.NativeAdPlaceholderViews
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback

interface NativeAdAdapter: AdAdapter {

    fun showNativeAd(activity: Activity, adAdapterShowCallback: AdAdapterShowCallback?, nativeAdPlaceholderViews: NativeAdPlaceholderViews)
    fun closeAd()
    fun isAdReady(): Boolean

}
