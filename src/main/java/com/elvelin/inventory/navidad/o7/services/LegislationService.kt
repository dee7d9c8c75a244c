/*
 * Deprecated contract that gives user data, vendor info and verification status for each ad
 * network, plus app-wide answers for AAID collection, age-gate state and jurisdiction.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.api.o7.legislation.JurisdictionZones
import com.elvelin.inventory.api.o7.legislation.LegislationUserData
import com.elvelin.inventory.api.o7.legislation.VendorInfo

@Deprecated(message = "Use A11PrivacyContext")
interface LegislationService {

    val canCollectAAID: Boolean

    fun getLegislationUserData(adNetwork: String): LegislationUserData

    fun getVendorInfo(adNetwork: String): VendorInfo

    fun isUserDataVerified(adNetwork: String): Boolean

    val ageGateState: AgeGateState

    val jurisdiction: JurisdictionZones
}
