/*
 * Moshi adapter that writes a precision as its lowercased o7name and reads strings through
 * getFromString, where unmatched text becomes UNKNOWN.
 */
package com.elvelin.inventory.navidad.core.events.types

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

class AdEventInfoPricePrecisionAdapter {
    @ToJson fun toJson(value: AdInfoEventData.PricePrecision): String = value.o7name.lowercase(Locale.ROOT)
    @FromJson fun fromJson(value: String): AdInfoEventData.PricePrecision = AdInfoEventData.PricePrecision.getFromString(value)
}
