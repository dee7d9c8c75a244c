/*
 * Gives the requested banner width in dp for adaptive sizes. Standard size, a missing size or a
 * creation context that is not a Banner context all yield null.
 */
package com.elvelin.inventory.navidad.ads.banners

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext

internal val BannerAdAdapter.requestedWidthDp: Int?
    get() {
        return when (val adSize = (creationContext as? AdapterCreationContext.Banner)?.adSize) {
            is A11BannerAdSize.AnchoredAdaptive -> adSize.widthDp
            is A11BannerAdSize.InlineAdaptive -> adSize.widthDp
            A11BannerAdSize.Standard -> null
            null -> null
        }
    }
