/*
 * Records a one-time interest-based-ads (IBA) decision per ad network, and builds LegislationData
 * from the legislation service. The map lives in a process-wide object, so setIba must run for a
 * network before isIbaAllowed can return true. Once a network is set to true or false, later
 * setIba calls leave it unchanged.
 */
package com.elvelin.inventory.navidad.adapters.external

import com.elvelin.inventory.api.core.LegislationData
import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus
import com.elvelin.inventory.navidad.o7.services.LegislationService

object SdkStateConfigurator {

    private val sdkIbaStatusLib = HashMap<String, AdapterIbaStatus>()

    fun setIba(adNetwork: String, isIbaPlacement: Boolean, appServices: AppServices) {
        // A network seen for the first time is marked IBA_NOT_SET, so the check below lets exactly
        // one decision through.
        if (!sdkIbaStatusLib.containsKey(adNetwork)) sdkIbaStatusLib[adNetwork] = AdapterIbaStatus.IBA_NOT_SET
        if (sdkIbaStatusLib[adNetwork] != AdapterIbaStatus.IBA_NOT_SET) return
        // For example, a vendor that allows IBA with a non-IBA placement is stored as false, and
        // later IBA placements cannot turn it to true.
        sdkIbaStatusLib[adNetwork] = if (appServices.legislationService.getVendorInfo(adNetwork).isIbaAllowed
            && isIbaPlacement) AdapterIbaStatus.IBA_SET_TO_TRUE else AdapterIbaStatus.IBA_SET_TO_FALSE
    }

    /**
     * Returns null for any network never passed to setIba.
     */
    fun getAdapterIbaStatus(adNetwork: String) = sdkIbaStatusLib[adNetwork]

    fun isIbaAllowed(adNetwork: String) = sdkIbaStatusLib[adNetwork] == AdapterIbaStatus.IBA_SET_TO_TRUE

    private fun isConsent(adNetwork: String, isIbaPlacement: Boolean, legalService: LegislationService) =
        isIbaPlacement && legalService.getVendorInfo(adNetwork).isIbaAllowed

    /**
     * Returns the raw AgeGateState rather than a Boolean.
     */
    private fun isAgeGatePassed(legalService: LegislationService) = legalService.ageGateState

    private fun isChildDirected(legalService: LegislationService) =
        isAgeGatePassed(legalService) != AgeGateState.PASSED

    fun getLegislationData(adNetwork: String, isIbaPlacement: Boolean, legalService: LegislationService): LegislationData {
        return LegislationData(
            isIbaPlacement,
            isAgeGatePassed(legalService),
            isChildDirected(legalService),
            isConsent(adNetwork, isIbaPlacement, legalService)
        )
    }
}
