package com.drateno.mas.mediation.elvelin

import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.api.Vendor

/**
 * GDPR consent of the mediation host for the A11 SDK: the host holds one consent for all networks,
 * so every vendor gets it.
 */
object Yodo1MasAurion11Privacy {

    @JvmStatic
    fun buildGdprUserConsent(consent: Boolean): UserConsent =
        UserConsent(UserConsent.Jurisdiction.GDPR, Vendor.entries.associate { it.vendorId to consent })
}
