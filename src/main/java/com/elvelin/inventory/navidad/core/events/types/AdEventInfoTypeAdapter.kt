/*
 * Moshi adapter that writes an event type as its lowercased systemName; every string read back
 * becomes IMPRESSION_EVENT, recognised or not.
 */
package com.elvelin.inventory.navidad.core.events.types

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

class AdEventInfoTypeAdapter {
    @ToJson fun toJson(value: AdInfoEventData.Type): String = value.systemName.lowercase(Locale.ROOT)
    @FromJson fun fromJson(value: String): AdInfoEventData.Type = AdInfoEventData.Type.getFromString(value)
}
