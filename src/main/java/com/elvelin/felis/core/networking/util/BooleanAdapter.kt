/*
 * Moshi adapter for @ForceToBoolean booleans that also accepts strings and reads any other token
 * as false.
 */
package com.elvelin.felis.core.networking.util

import com.elvelin.felis.base.utils.logger
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class BooleanAdapter {
    @FromJson
    @ForceToBoolean
    fun fromJson(json: JsonReader) = when (json.peek()) {
        JsonReader.Token.BOOLEAN -> json.nextBoolean()
        JsonReader.Token.STRING -> {
            val string = json.nextString()
            logger().error("Expected Boolean but found String instead: " + json.path + ": \"" + string + "\"")
            // toBoolean gives true only for "true", ignoring case, so "1" or "yes" read as false.
            string.toBoolean()
        }

        else -> {
            // Skipping consumes nulls, numbers, arrays or objects whole, so the reader stays
            // aligned for the next field.
            json.skipValue()
            false
        }
    }

    @ToJson
    fun toJson(@ForceToBoolean data: Boolean) = data
}
