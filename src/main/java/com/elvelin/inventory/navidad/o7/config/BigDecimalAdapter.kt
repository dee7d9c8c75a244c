package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.math.BigDecimal

/**
 * A custom Moshi adapter for serializing and deserializing BigDecimal objects.
 * Values are read through their string representation to maintain precision.
 */
class BigDecimalAdapter {
    /**
     * Serializes a BigDecimal object as a JSON number.
     * @param writer The JsonWriter used to write the value.
     * @param value The BigDecimal to serialize. If null, a JSON null is written.
     */
    @ToJson
    fun toJson(writer: JsonWriter, value: BigDecimal?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // Written as a number, not a string, while the reader also accepts a quoted string.
            writer.value(value)
        }
    }

    /**
     * Deserializes a JSON value into a BigDecimal object from its string representation.
     * @param reader The JsonReader used to read the value.
     * @return The deserialized BigDecimal, or null if the JSON value is null.
     */
    @FromJson
    fun fromJson(reader: JsonReader): BigDecimal? {
        // A JSON null has to be consumed with nextNull, otherwise the reader stays on that token.
        return if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull()
        } else {
            // Reading through nextString keeps every digit; a JSON number is turned into its text
            // first, so a value like 0.1 is not routed through a double.
            BigDecimal(reader.nextString())
        }
    }
}
