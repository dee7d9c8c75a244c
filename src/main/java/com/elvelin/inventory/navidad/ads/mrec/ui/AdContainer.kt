/*
 * Contract for a view that takes an adapter's ad view and can be cleared, shown or hidden.
 */
package com.elvelin.inventory.navidad.ads.mrec.ui

import android.view.View
import com.elvelin.inventory.navidad.core.adapters.AdAdapter

interface AdContainer<T: AdAdapter> {

    fun setAd(adAdapter: T, ad: View)

    fun cleanContainer()

    fun showContainer()

    fun hideContainer()

}
