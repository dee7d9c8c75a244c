/*
 * Moshi adapter methods that write AdAdapterType as its systemName and read strings back ignoring
 * case, unknown ones as null.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AdAdapterTypeAdapter {
    @ToJson
    fun toJson(value: AdAdapterType?): String? = value?.systemName

    @FromJson
    fun fromJson(value: String?): AdAdapterType? = AdAdapterType.fromString(value)
}
