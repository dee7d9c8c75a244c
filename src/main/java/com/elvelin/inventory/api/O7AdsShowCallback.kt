/*
 * Receives display events for an ad. Every method has an empty default body, so implementers
 * override only what they need. Most events carry AdInfo and AdCallbackParams defaulting to EMPTY.
 * onAdWillShow gets only AdInfo, onAdShowFailed also accepts a null AdInfo, and onOfflineAdClicked
 * gets AdUnits instead.
 */
package com.elvelin.inventory.api

import com.elvelin.inventory.api.AdCallbackParams.Companion.EMPTY
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.AdInfo

interface O7AdsShowCallback {

  fun onAdWillShow(adInfo: AdInfo) {
  }

  fun onAdShown(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdShowFailed(
    adInfo: AdInfo?,
    error: SiriusError,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdDismissed(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdClicked(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdExpanded(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdCollapsed(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdRevenue(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onAdRewarded(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  ) {
  }

  fun onOfflineAdClicked(adUnits: AdUnits) {
  }

}
