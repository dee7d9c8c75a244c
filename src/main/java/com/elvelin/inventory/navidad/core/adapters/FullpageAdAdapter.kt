/*
 * Adds to AdAdapter a way to show a full-page ad from an Activity.
 */
package com.elvelin.inventory.navidad.core.adapters

import android.app.Activity

interface FullpageAdAdapter : AdAdapter {
  fun showNewAd(activity: Activity, adAdapterShowCallback: AdAdapterShowCallback)
}
