/*
 * MREC adapter that returns its view from show and can close the ad.
 */
package com.elvelin.inventory.api.adapter

import android.view.View

public interface MrecAdProviderProxy : AdProviderProxy {

    public fun show(): View

    public fun closeAd()

}
