package com.elvelin.inventory.navidad.adapters.applovin

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError

class ApplovinErrorMapper {
    /**
     * @param sdkErrorCode This the error code from AppLovin in string format (e.g. "-1009")
     * @param errorMessage This is the error message to report with the mapped error
     */
    fun mapError(
        sdkErrorCode: String?,
        errorMessage: String,
    ): AdRequestError {
        // A missing code maps to OTHER instead of failing.
        if (sdkErrorCode == null) {
            return AdRequestError(AdAdapterLoadErrors.OTHER, errorMessage)
        }

        // toInt() throws NumberFormatException on a non-numeric code; callers must pass a numeric
        // string. For example, "-1009" maps to SDK_NETWORK_ERROR and "204" to NO_FILL.
        val errorType =
            when (sdkErrorCode.toInt()) {
                // Internal
                -300, -400, -500 -> AdAdapterLoadErrors.SDK_INTERNAL_ERROR
                // Adapter: The Adapter failed to initialize.
                -22 -> AdAdapterLoadErrors.SDK_NOT_INITIALIZED
                // Invalid Request:
                // -7, -8: Invalid Ad Unit ID. The zone ID defined on your implementation is invalid.
                // -800: Invalid Ad Size. The ad size defined on your implementation is invalid.
                // -900: Invalid Ad Type. The ad type defined on your implementation is invalid.
                -900, -800, -8, -7 -> AdAdapterLoadErrors.SDK_INVALID_REQUEST
                // Universal Errors --
                // Unable to connect to the Ad Server.
                -1009 -> AdAdapterLoadErrors.SDK_NETWORK_ERROR
                // Timeout:	The ad server took too long to respond to the request and the call timed out.
                -1001 -> AdAdapterLoadErrors.SDK_TIMEOUT
                // No Fill: There are currently no ad to display.
                204 -> AdAdapterLoadErrors.NO_FILL
                else -> AdAdapterLoadErrors.OTHER
            }
        return AdRequestError(
            adAdapterLoadError = errorType,
            errorMessage = errorMessage,
        )
    }
}
