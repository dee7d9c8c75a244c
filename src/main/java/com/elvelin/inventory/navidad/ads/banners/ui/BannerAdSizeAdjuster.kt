/*
 * Sets the internal banner view's layout params from the chosen banner size. NORMAL uses a fixed
 * 320 by 50 passed through px. FIT_PARENT and MAX_ADAPTIVE share one rule: the height wraps, and
 * the width comes from the requested width or the available banner width. A view without layout
 * params is left unchanged and only a warning is logged.
 */
package com.elvelin.inventory.navidad.ads.banners.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.common.px
import com.elvelin.inventory.navidad.logging.logger

object BannerAdSizeAdjuster {

    fun adjustSize(bannerAdView: RelativeLayout, bannerAdSize: BannerAdSizes, appServices: AppServices, requestedWidthDp: Int? = null) {
        bannerAdView.layoutParams?.let { layoutParams ->
            when (bannerAdSize) {
                BannerAdSizes.NORMAL -> {
                    layoutParams.height = 50.px
                    layoutParams.width = 320.px
                }
                BannerAdSizes.FIT_PARENT -> {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Width order: requestedWidthDp 300 gives 300.px; null with an Activity
                    // context gives getAvailableBannerWidth(activity); otherwise WRAP_CONTENT.
                    layoutParams.width = requestedWidthDp?.px
                        ?: (bannerAdView.context as? Activity)?.let {
                            appServices.getAvailableBannerWidth(it)
                        } ?: ViewGroup.LayoutParams.WRAP_CONTENT
                }
                BannerAdSizes.MAX_ADAPTIVE -> {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Identical to FIT_PARENT, so a change to one branch's width rule must be
                    // repeated here.
                    layoutParams.width = requestedWidthDp?.px
                        ?: (bannerAdView.context as? Activity)?.let {
                            appServices.getAvailableBannerWidth(it)
                        } ?: ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        } ?: logger().warn("Banner LayoutParams null")
    }

}
