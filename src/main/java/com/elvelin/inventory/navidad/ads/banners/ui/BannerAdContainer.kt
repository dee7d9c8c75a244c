/*
 * Banner-specific ad container view. The Activity constructors store appServices, and configureAd
 * needs it to size the internal ad view through BannerAdSizeAdjuster from the adapter's reported
 * size and requested width. getAdSize supplies the container's own size, with a height that
 * depends on isAdjustable.
 */
package com.elvelin.inventory.navidad.ads.banners.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.BannerAdAdapter
import com.elvelin.inventory.navidad.ads.banners.requestedWidthDp
import com.elvelin.inventory.navidad.ads.util.adcontainer.BaseAdContainer

class BannerAdContainer : BaseAdContainer<BannerAdAdapter> {

    @SuppressLint("ViewConstructor")
    constructor(activity: Activity, appServices: AppServices) : super(activity) {
        this.appServices = appServices
    }

    @SuppressLint("ViewConstructor")
    constructor(activity: Activity, appServices: AppServices, isAdjustable: Boolean) : super(activity) {
        this.appServices = appServices
        // Set only by this constructor and by direct assignment; the other constructors keep the
        // default false and a fixed 50 dp height.
        this.isAdjustable = isAdjustable
    }
    /**
     * The constructors taking a Context leave appServices as the base class sets it, so
     * configureAd relies on it being assigned by other means.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    var isAdjustable: Boolean = false

    override fun configureAd(adAdapter: BannerAdAdapter, internalAdView: RelativeLayout) {
        // The !! throws if appServices was never set, so containers that show ads must come from
        // an Activity constructor or have appServices assigned first.
        BannerAdSizeAdjuster.adjustSize(internalAdView, adAdapter.getBannerAdSize(activity), appServices!!, adAdapter.requestedWidthDp)
    }

    /**
     * Width always wraps content; height is WRAP_CONTENT when adjustable, otherwise a fixed 50
     * dp, which BaseAdContainer converts to pixels.
     */
    override fun getAdSize(): Pair<Int, Int> =
        Pair(ViewGroup.LayoutParams.WRAP_CONTENT,
            if (isAdjustable) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                50
            })
}
