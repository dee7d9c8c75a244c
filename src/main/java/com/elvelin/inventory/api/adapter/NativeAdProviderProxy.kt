/*
 * Native adapter that is shown with an activity and its placeholder views, and that can close the
 * ad.
 */
package com.elvelin.inventory.api.adapter

import android.app.Activity

public interface NativeAdProviderProxy : AdProviderProxy {

    public fun show(activity: Activity, placeholderViews: NativeAdPlaceholderViews)

    public fun closeAd()


}
