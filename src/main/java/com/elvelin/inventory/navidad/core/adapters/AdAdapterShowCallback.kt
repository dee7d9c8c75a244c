package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.AdInfo

/**
 * Show lifecycle events for an adapter; expand and collapse default to no-op, so implementers may
 * ignore them.
 */
interface AdAdapterShowCallback {

  fun adShown(adAdapter: AdAdapter)

  fun adShowFailed(adAdapter: AdAdapter?, error: SiriusError)

  fun adDismissed(adAdapter: AdAdapter)

  fun adClicked(adAdapter: AdAdapter)

  fun adCompleted(adAdapter: AdAdapter)

  /**
   * fromRefresh defaults to false for revenue from a normal show.
   */
  fun onRevenue(adAdapter: AdAdapter, adInfo: AdInfo?, fromRefresh: Boolean = false)

  fun onAdExpanded(adAdapter: AdAdapter){}

  fun onAdCollapsed(adAdapter: AdAdapter){}
}
