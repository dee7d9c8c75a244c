/*
 * Converts DeviceInfoData to and from a JSON object keyed "dOI", "dNs" and "sBEs", passing each
 * value to a nested adapter taken from Moshi when the adapter is built. Reading gathers the three
 * values in any order and skips unknown keys. It then builds the object either directly or through
 * a cached defaults constructor, depending on whether "dOI" appeared.
 */
package com.elvelin.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceInfoData>() {
    /**
     * The order here sets the indexes that selectName returns: 0 is "dOI", 1 "dNs" and 2 "sBEs",
     * so reordering it would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dOI", "dNs", "sBEs")
    private val nullableDisplayObstructionsInfoDataAdapter: JsonAdapter<DisplayObstructionsInfoData?>
        = moshi.adapter(DisplayObstructionsInfoData::class.java, emptySet(), "displayObstructionsInfo")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "disableNotifications")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "batchBigQueryEvents")

    /**
     * Holds the defaults constructor once fromJson first needs it; it is volatile so one thread
     * sees a constructor another thread stored.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceInfoData>? = null

    override fun fromJson(reader: JsonReader): DeviceInfoData {
        var displayObstructionsInfo: DisplayObstructionsInfoData? = null
        var disableNotifications: String? = null
        var batchBigQueryEvents: Boolean? = null
        reader.beginObject()
        // Bit 0 set means displayObstructionsInfo was not seen and should take its declared
        // default; starting at -1 sets every bit.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    displayObstructionsInfo = nullableDisplayObstructionsInfoDataAdapter.fromJson(reader)
                    // Clearing bit 0 marks the key as present even when its JSON value is null.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    disableNotifications = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    batchBigQueryEvents = nullableBooleanAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // -2 means only bit 0 was cleared, so every defaulted parameter was read and the plain
        // constructor is enough; for example {"dOI":null} gives -2, while {"dNs":"x"} leaves -1.
        return if (mask0 == -2) {
            DeviceInfoData(
                displayObstructionsInfo = displayObstructionsInfo,
                disableNotifications = disableNotifications,
                batchBigQueryEvents = batchBigQueryEvents
            )
        } else {
            // The constructor is looked up by reflection only while the cache is empty; its
            // parameters are the three values, the mask and a marker.
            val localConstructor: Constructor<DeviceInfoData> = this.constructorRef ?:
                DeviceInfoData::class.java.getDeclaredConstructor(DisplayObstructionsInfoData::class.java,
                String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // With bit 0 still set, the null passed for displayObstructionsInfo is replaced by the
            // declared default; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                displayObstructionsInfo,
                disableNotifications,
                batchBigQueryEvents,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceInfoData?) {
        if (value_ == null) {
            // A null value is rejected rather than written, so callers that need nulls must wrap
            // this adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dOI")
        nullableDisplayObstructionsInfoDataAdapter.toJson(writer, value_.displayObstructionsInfo)
        writer.name("dNs")
        nullableStringAdapter.toJson(writer, value_.disableNotifications)
        writer.name("sBEs")
        nullableBooleanAdapter.toJson(writer, value_.batchBigQueryEvents)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DeviceInfoData").append(')')
    }
}
