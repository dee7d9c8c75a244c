/*
 * Adds, for banners, an adjustable-size switch and a query for whether a shown ad expires after it
 * is hidden.
 */
package com.elvelin.inventory.navidad.ads.banners.ui

import com.elvelin.inventory.navidad.ads.banners.BannerAdAdapter
import com.elvelin.inventory.navidad.ads.util.adcontainer.AdContainerChoreographer

interface BannerAdContainerChoreographer : AdContainerChoreographer<BannerAdAdapter> {
    fun setIsAdjustable(value: Boolean)
    fun expireAdAfterHide(): Boolean
}
