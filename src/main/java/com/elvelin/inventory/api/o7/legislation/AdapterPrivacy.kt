/*
 * Applies one zone's privacy rules; JurisdictionZones.resolvePrivacy calls setPrivacy, passing
 * itself as the zone.
 */
package com.elvelin.inventory.api.o7.legislation

import android.content.Context
import com.elvelin.inventory.api.core.LegislationData

interface AdapterPrivacy {
    fun setPrivacy(jurisdiction: JurisdictionZones, context: Context, data: LegislationData)
}
