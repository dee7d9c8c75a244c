/*
 * Full-page adapter that shows with an activity instead of returning a view.
 */
package com.elvelin.inventory.api.adapter

import android.app.Activity

public interface FullpageAdProviderProxy : AdProviderProxy {

    public fun show(activity: Activity)

}
