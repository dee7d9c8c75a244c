/*
 * Carries the states of an AppLovin mediation setup: Init bundles what initialization needs, Error
 * holds a failure message, and Success marks completion.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.content.Context
import com.elvelin.inventory.navidad.AppServices

internal sealed class ApplovinData {
    class Init(
        val sdkKey: String,
        val context: Context,
        val isIba: Boolean,
        val adNetworkName: String,
        val appServices: AppServices
    ) : ApplovinData() {
        /**
         * Both flags read the development mode service on each access rather than storing a copy.
         */
        val isDevMode: Boolean
            get() = appServices.developmentModeService.isDevMode

        val testAds: Boolean
            get() = appServices.developmentModeService.showTestAds
    }

    data class Error(val message: String) : ApplovinData()

    object Success : ApplovinData()
}
