/*
 * Records in debug preferences that an ad network passed a callback check for an ad unit.
 * testSdkVerification returns early unless the check is switched on and every required callback
 * has been seen; only then does it write true under a key built from the unit id and network name.
 */
package com.elvelin.inventory.navidad.core.common

import android.content.Context
import androidx.core.content.edit
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.di.global.NavidadRuntime
import com.elvelin.inventory.navidad.logging.logger

data class CallbackVerification(
    var testVerifySdk: Boolean = false,
    var testVerifySdkLoaded: Boolean = true,
    var testVerifySdkShown: Boolean = true,
    var testVerifySdkShownCallback: Boolean = true,
    var testVerifySdkClicked: Boolean = true,
    var testVerifySdkDismissed: Boolean = true,
    var adNetworkName: String,
    var adUnit: AdUnits?
) {
    fun testSdkVerification(
        adAlreadyLoaded: Boolean,
        adAlreadyShown: Boolean,
        adAlreadyShownForCallback: Boolean,
        adAlreadyClicked: Boolean,
        adAlreadyDismissed: Boolean
    ) {
        if (!testVerifySdk) {
            return
        }

        // Each per-callback switch defaults to true, so by default all five callbacks must have
        // happened; turning one off drops that requirement.
        if (testVerifySdkLoaded && !adAlreadyLoaded) {
            return
        }
        if (testVerifySdkShown && !adAlreadyShown) {
            return
        }
        if (testVerifySdkShownCallback && !adAlreadyShownForCallback) {
            return
        }
        if (testVerifySdkClicked && !adAlreadyClicked) {
            return
        }
        if (testVerifySdkDismissed && !adAlreadyDismissed) {
            return
        }

        val prefix = "o7debug_sdk_filter_mode_"
        // A null adUnit puts the text null into the key.
        val adUnitId = adUnit?.id?.lowercase()
        val sharedPreferences = NavidadRuntime.applicationContext.getSharedPreferences(
            "navidad_debug",
            Context.MODE_PRIVATE
        )
        logger().debug("TEST BEHAVIOUR: SDK verified for $adNetworkName $adUnitId")
        sharedPreferences.edit {
            putBoolean(
                "$prefix${adUnitId}_${adNetworkName.lowercase()}",
                true
            )
        }
    }
}
