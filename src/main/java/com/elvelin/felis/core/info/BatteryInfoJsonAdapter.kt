/*
 * Moshi JSON adapter that reads and writes BatteryInfo as an object with the keys "level" and
 * "charging". Reading walks the object's names once and matches each against the prebuilt options
 * table. Each value goes to the Int or Boolean adapter taken from the Moshi instance at
 * construction, and both fields must be set before the object is built. Writing emits both keys in
 * a fixed order.
 */
package com.elvelin.felis.core.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// ktlint-disable filename
internal class BatteryInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BatteryInfo>() {
    /**
     * Index order here must match the 0 and 1 branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "level",
            "charging",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "level",
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.java,
            emptySet(),
            "charging",
        )

    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter("); append("BatteryInfo"); append(')') }

    override fun fromJson(reader: JsonReader): BatteryInfo {
        var level: Int? = null
        var charging: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matched key's index, or -1 for unknown keys; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                1 -> charging = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("charging", "charging", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object throws via missingProperty, while an explicit JSON null was
        // already rejected in the loop.
        return BatteryInfo(
            level = level ?: throw Util.missingProperty("level", "level", reader),
            charging = charging ?: throw Util.missingProperty("charging", "charging", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: BatteryInfo?,
    ) {
        // Null cannot be encoded here; callers that need it wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        intAdapter.toJson(
            writer,
            value_.level,
        )
        writer.name("charging")
        booleanAdapter.toJson(
            writer,
            value_.charging,
        )
        writer.endObject()
    }
}
