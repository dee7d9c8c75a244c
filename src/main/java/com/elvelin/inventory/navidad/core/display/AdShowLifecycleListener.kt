/*
 * Optional hooks for show events keyed by provider id. Each defaults to doing nothing, except
 * onAdShowFailed, whose default reports false to onProcessed.
 */
package com.elvelin.inventory.navidad.core.display

import java.math.BigDecimal

interface AdShowLifecycleListener {
    fun onAdDisplayed(adProviderId: String){}

    fun onAdShowFailed(adProviderId: String, onProcessed: (Boolean) -> Unit = {}){
        onProcessed(false)
    }

    fun onAdRevenue(adProviderId: String, revenue: BigDecimal){}

    fun onAdDismissed(adProviderId: String){}

    fun onFullpageAdShowRequested(){}

    fun onFullpageAdShown(adProviderId: String){}
}
