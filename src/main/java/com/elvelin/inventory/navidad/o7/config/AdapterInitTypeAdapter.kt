/*
 * Lets Moshi map AdapterInitType to and from a JSON string through the two annotated methods.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Moshi adapter that writes the enum name and reads it back through [AdapterInitType.fromString],
 * so an unknown or missing value becomes EAGER.
 */
class AdapterInitTypeAdapter {
    @ToJson
    fun toJson(value: AdapterInitType): String = value.name

    /**
     * The parameter is nullable, so a JSON null reaches fromString instead of being rejected.
     */
    @FromJson
    fun fromJson(value: String?): AdapterInitType = AdapterInitType.fromString(value)
}
