/*
 * Applies the user's AppLovin consent and do-not-sell choice to the SDK's global privacy settings
 * and records the consent that was last applied. Each call reads both values fresh from the
 * privacy service. A null value leaves the matching SDK setting as it was.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import com.applovin.sdk.AppLovinPrivacySettings
import com.elvelin.felis.base.utils.logger
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.api.Vendor
import com.elvelin.sirius.api.VendorId

/**
 * Holder class that keeps track of the IBA status of the network. It configures the SDK based on the consent and do-not-sell state.
 */
object ApplovinIbaConfigurator {
    /**
     * Volatile so that threads reading ibaStatus see the latest write. It stays IBA_NOT_SET until
     * a call finds explicit consent, and it changes only on such calls.
     */
    @Volatile
    var ibaStatus: AdapterIbaStatus = AdapterIbaStatus.IBA_NOT_SET
        private set

    fun setApplovinPrivacy(appServices: AppServices) {
        logger().debug("AppLovinPrivacySettings: Applying privacy settings for Max")
        val value: UserConsent? = appServices.privacyService.userConsent.value
        // Consent is looked up by AppLovin's vendor id; a missing consent object and a missing
        // vendor entry both give null.
        val hasApplovinConsent = value?.consents?.get(Vendor.APPLOVIN.vendorId)
        val doNotSell = appServices.privacyService.doNotSell.value
        logger().debug("AppLovinPrivacySettings - UserConsent value: $value | hasApplovinConsent: $hasApplovinConsent | doNotSell: $doNotSell")

        if (hasApplovinConsent != null) {
            // Only apply consent if it is explicit.
            AppLovinPrivacySettings.setHasUserConsent(hasApplovinConsent)
            ibaStatus =
                if (hasApplovinConsent) {
                    AdapterIbaStatus.IBA_SET_TO_TRUE
                } else {
                    AdapterIbaStatus.IBA_SET_TO_FALSE
                }
            logger().debug("AppLovinPrivacySettings.setHasUserConsent set to $hasApplovinConsent")
        } else {
            logger().debug("AppLovinPrivacySettings.setHasUserConsent was not set as there is no consent available.")
        }

        // doNotSell is passed to the SDK but never changes ibaStatus.
        if (doNotSell != null) {
            AppLovinPrivacySettings.setDoNotSell(doNotSell)
            logger().debug("AppLovinPrivacySettings.setDoNotSell set to $doNotSell")
        } else {
            logger().debug("AppLovinPrivacySettings.setDoNotSell was not set as there is no doNotSell value available.")
        }
    }
}
