package com.elvelin.inventory.api.o7.legislation

import android.content.Context
import com.elvelin.inventory.api.core.LegislationData

/**
 * Options for privacy legislation applied to a given user.
 * Add a new option for any new privacy laws you must account for.
 */
enum class JurisdictionZones {
    /**
     * Adding a zone means every AdapterPrivacy implementation must handle it.
     */
    DEFAULT, CCPA, COPPA, GDPR, LGPD, ROTW, NONE;
    /**
     * Double dispatch: the zone passes itself to the adapter, so each adapter decides per zone.
     */
    fun resolvePrivacy(privacyConfiguration: AdapterPrivacy, context: Context, data: LegislationData) {
        privacyConfiguration.setPrivacy(this, context, data)
    }

}
