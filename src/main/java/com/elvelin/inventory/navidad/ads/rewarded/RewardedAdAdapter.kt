/*
 * Contract for rewarded adapters: a full-page ad adapter that can also report that the ad was
 * completed.
 */
package com.elvelin.inventory.navidad.ads.rewarded

import com.elvelin.inventory.navidad.core.adapters.FullpageAdAdapter

internal interface RewardedAdAdapter : FullpageAdAdapter {

    /**
     * Invokes the onAdCompleted callback
     */
    fun invokeAdCompleted()
}
