/*
 * Banner adapter whose show returns the ad view, and which reports the current and maximum banner
 * size for an activity.
 */
package com.elvelin.inventory.api.adapter

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.BannerAdSizes

public interface BannerAdProviderProxy: AdProviderProxy {

    public fun show(): View

    public fun getBannerSize(activity: Activity): BannerAdSizes

    public fun getBannerMaxSize(activity: Activity): BannerAdSizes

    /**
     * Does nothing unless an adapter overrides it.
     */
    public fun setupAdSize(adSize: A11BannerAdSize) {

    }



}
