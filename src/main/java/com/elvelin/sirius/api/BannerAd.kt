/*
 * Contract for a banner ad whose load and show each take an Activity and report through nullable
 * listeners.
 */
package com.elvelin.sirius.api

import android.app.Activity
import android.view.View

public interface BannerAd {
    public val adView: View
    public var listener: BannerAdListener?
    public var bestLoadedAdListener: BestLoadedAdListener?
    public val bestLoadedAd: AdInfo?

    public var anchor: BannerAnchor
    /**
     * Standard, or adaptive sizes whose given dimensions must be positive.
     */
    public var adSize: BannerAdSize
    public var customParameters: Map<String, Any>?

    public fun load(activity: Activity)

    public fun show(activity: Activity)
}
