/*
 * Reports a load's outcome: ad info with params defaulting to EMPTY on success, or a SiriusError
 * on failure.
 */
package com.elvelin.inventory.api

import com.elvelin.inventory.api.AdCallbackParams.Companion.EMPTY
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.AdInfo

interface O7AdsLoadCallback {

  fun onAdLoaded(
    adInfo: AdInfo,
    params: AdCallbackParams = EMPTY,
  )

  fun onAdLoadFailed(error: SiriusError)

}
