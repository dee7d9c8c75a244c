/*
 * Implements LegislationService without reading adNetwork in any method, so every network gets the
 * same answers and isUserDataVerified always returns true.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.api.o7.legislation.JurisdictionZones
import com.elvelin.inventory.api.o7.legislation.LegislationUserData
import com.elvelin.inventory.api.o7.legislation.VendorInfo
import javax.inject.Inject

// Returns fixed default values for every query.
class LegislationServiceImpl @Inject constructor() : LegislationService {

    override fun getVendorInfo(adNetwork: String): VendorInfo {
        // Builds a new VendorInfo on each call from true, null and an empty map.
        return VendorInfo(true, null, emptyMap())
    }

    override fun getLegislationUserData(adNetwork: String): LegislationUserData {
        return LegislationUserData(1990, "male")
    }

    override fun isUserDataVerified(adNetwork: String): Boolean {
        return true
    }

    override val canCollectAAID: Boolean = true

    /**
     * The age gate always reports PASSED and the jurisdiction DEFAULT.
     */
    override val ageGateState: AgeGateState = AgeGateState.PASSED

    override val jurisdiction: JurisdictionZones = JurisdictionZones.DEFAULT
}
