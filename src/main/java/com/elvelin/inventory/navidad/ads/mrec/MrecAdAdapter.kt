package com.elvelin.inventory.navidad.ads.mrec

import android.view.View
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback

/**
 * Adapter contract for MREC ads, which are shown as a view inside a host container rather than
 * full screen.
 */
interface MrecAdAdapter: AdAdapter {

    /**
     * Get Provider Ad View for Mrec
     */
    fun getProviderAdView(adAdapterShowCallback: AdAdapterShowCallback?): View

    /**
     * Close Mrec Ad
     */
    fun closeAd()

}
