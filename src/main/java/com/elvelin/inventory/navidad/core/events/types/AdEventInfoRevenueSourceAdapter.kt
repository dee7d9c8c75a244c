/*
 * Moshi adapter that writes a revenue source as its lowercased systemName; an unrecognised string
 * makes getFromString throw NoSuchElementException.
 */
package com.elvelin.inventory.navidad.core.events.types

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

class AdEventInfoRevenueSourceAdapter {
    @ToJson fun toJson(value: AdInfoEventData.RevenueSource): String = value.systemName.lowercase(Locale.ROOT)
    @FromJson fun fromJson(value: String): AdInfoEventData.RevenueSource = AdInfoEventData.RevenueSource.getFromString(value)
}
