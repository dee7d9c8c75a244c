package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import android.view.View
import androidx.annotation.MainThread
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback

/**
 * Timings drive the banner carousel: ENDED after inactivity, COMPLETED after time in the carousel.
 */
interface BannerAdAdapter : AdAdapter {

    /**
     * Time interval of inactivity to assume banner has ENDED
     */
    fun getEndingTimeIntervalMillis(): Long

    /**
     * Time interval of being in the carousel to make the adUnit as COMPLETED
     */
    fun getCompletedTimeIntervalMillis(): Long

    /**
     * Implement to fetch the banner's provider's ad view when it gets SHOWN.
     */
    @MainThread
    fun getProviderAdView(adAdapterShowCallback: AdAdapterShowCallback): View?

    /**
     * Adapter implements this to indicate the banner size to the adShownStrategy
     */
    @MainThread
    fun getBannerAdSize(activity: Activity): BannerAdSizes

    /**
     * Adapter implements this to indicate the banner max size to the adShownStrategy
     */
    @MainThread
    fun getBannerMaxAdSize(activity: Activity): BannerAdSizes
}
