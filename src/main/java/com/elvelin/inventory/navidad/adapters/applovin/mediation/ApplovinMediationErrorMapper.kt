/*
 * Turns AppLovin SDK error codes and messages into the adapter's load and show error objects.
 * mapError takes its category from the private code table and keeps the raw code and message
 * alongside it. mapShowError only tells one code apart from all others. The object holds no state,
 * so calls can come in any order.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError

object ApplovinMediationErrorMapper {

    // Maps raw AppLovin SDK error codes to the adapter's load error categories
    private fun mapLoadErrorCode(sdkErrorCode: Int?): AdAdapterLoadErrors {
        // A null code or any unlisted code falls through to OTHER, and several codes share a
        // category: 204, -5001 and -5205 all become NO_FILL.
        return when(sdkErrorCode) {
            204,
            -5001 -> AdAdapterLoadErrors.NO_FILL
            -1000,
            -1001,
            -1009 -> AdAdapterLoadErrors.SDK_NETWORK_ERROR
            -5201,
            -5209 -> AdAdapterLoadErrors.SDK_INTERNAL_ERROR
            -5205 -> AdAdapterLoadErrors.NO_FILL

            else -> AdAdapterLoadErrors.OTHER
        }
    }

    /**
     * The raw code is kept as text, so 204 becomes "204", and a null code gives a null errorCode.
     */
    fun mapError(sdkErrorCode: Int?, errorMessage: String?): AdRequestError {
        return AdRequestError(
            adAdapterLoadError = mapLoadErrorCode(sdkErrorCode),
            errorMessage = errorMessage,
            errorCode = sdkErrorCode?.toString(),
            null
        )
    }

    fun mapShowError(sdkErrorCode: Int?, errorMessage: String?): AdShowError {
        return AdShowError(
            adAdapterShowErrors = if(sdkErrorCode == -24) {
                AdAdapterShowErrors.AD_NOT_READY
            } else {
                AdAdapterShowErrors.OTHER
            },
            errorMessage = errorMessage
        )
    }
}
