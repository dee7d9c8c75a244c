/*
 * Converts DisplayObstructionsInfoData to and from a JSON object with the keys "oA", "os" and "o",
 * all of them required. The "os" array goes through a list adapter that Moshi resolves for List of
 * DisplayObstructionData, so errors inside any entry surface during this read. Unknown keys are
 * skipped. An explicit null throws inside the loop, and a missing key throws once the object is
 * closed.
 */
package com.elvelin.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DisplayObstructionsInfoDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayObstructionsInfoData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("oA", "os", "o")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "overrideApi")
    private val listOfDisplayObstructionDataAdapter: JsonAdapter<List<DisplayObstructionData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        DisplayObstructionData::class.java), emptySet(), "obstructions")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "orientation")

    /**
     * If a key appears twice, the later value overwrites the earlier one, because each case just
     * assigns its local.
     */
    override fun fromJson(reader: JsonReader): DisplayObstructionsInfoData {
        var overrideApi: Boolean? = null
        var obstructions: List<DisplayObstructionData>? = null
        var orientation: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    overrideApi = booleanAdapter.fromJson(reader)
                    if (overrideApi == null) {
                        throw Util.unexpectedNull("overrideApi", "oA", reader)
                    }
                }
                1 -> {
                    obstructions = listOfDisplayObstructionDataAdapter.fromJson(reader)
                    // An empty array is accepted and gives an empty list; only null or a missing
                    // key is rejected.
                    if (obstructions == null) {
                        throw Util.unexpectedNull("obstructions", "os", reader)
                    }
                }
                2 -> {
                    orientation = stringAdapter.fromJson(reader)
                    if (orientation == null) {
                        throw Util.unexpectedNull("orientation", "o", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The checks run in parameter order, so when several keys are missing, the error names
        // "oA" first.
        return DisplayObstructionsInfoData(
            overrideApi = overrideApi ?: throw Util.missingProperty("overrideApi", "oA", reader),
            obstructions = obstructions ?: throw Util.missingProperty("obstructions", "os", reader),
            orientation = orientation ?: throw Util.missingProperty("orientation", "o", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DisplayObstructionsInfoData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the order oA, os, o, whatever order they were read in.
        writer.beginObject()
        writer.name("oA")
        booleanAdapter.toJson(writer, value_.overrideApi)
        writer.name("os")
        listOfDisplayObstructionDataAdapter.toJson(writer, value_.obstructions)
        writer.name("o")
        stringAdapter.toJson(writer, value_.orientation)
        writer.endObject()
    }

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("DisplayObstructionsInfoData").append(')')
    }
}
