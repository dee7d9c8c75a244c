/*
 * Splash adapter that, like the full-page one, is shown with an activity.
 */
package com.elvelin.inventory.api.adapter

import android.app.Activity

public interface SplashAdProviderProxy : AdProviderProxy {

    public fun show(activity: Activity)

}
