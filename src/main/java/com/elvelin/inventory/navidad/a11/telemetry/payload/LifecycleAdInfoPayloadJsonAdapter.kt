/*
 * Converts LifecycleAdInfoPayload to and from a JSON object keyed by short names. Reading records
 * each field it meets and clears a matching bit in a mask. When all four keys were seen, it calls
 * the primary constructor. Otherwise it calls the defaults constructor by reflection and caches it
 * in constructorRef, so absent fields take their declared defaults. Writing emits the four keys in
 * a fixed order through the same value adapters.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LifecycleAdInfoPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LifecycleAdInfoPayload>() {
    /**
     * The order fixes the indices that selectName returns: 0 valuationMethod, 1 value, 2 currency,
     * 3 adNetworkName, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("vM", "v", "c", "aNN")

    /**
     * Shared by all three string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "valuationMethod",
    )

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "value",
    )

    /**
     * Volatile so that a constructor cached by one thread is seen by others; a race between
     * threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LifecycleAdInfoPayload>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("LifecycleAdInfoPayload").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): LifecycleAdInfoPayload {
        var valuationMethod: String?= null
        var value: Double? = null
        var currency: String?= null
        var adNetworkName: String?= null
        // All bits start set, and clearing bit i records that key i appeared; a body with only "v"
        // and "c" leaves 0xfffffff9.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    valuationMethod = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    value = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    adNetworkName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown keys are dropped together with their values, so the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The low four bits are all clear only when every key was present, so no defaults are
        // needed.
        if (mask == 0xfffffff0.toInt()) {
            return LifecycleAdInfoPayload(
                valuationMethod,
                value,
                currency,
                adNetworkName,
            )
        } else {
            val localConstructor: Constructor<LifecycleAdInfoPayload> = this.constructorRef ?:
                LifecycleAdInfoPayload::class.java.getDeclaredConstructor(String::class.java,
                    Double::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set bits in the mask tell this constructor which parameters to replace with their
            // defaults; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                valuationMethod,
                value,
                currency,
                adNetworkName,
                mask,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LifecycleAdInfoPayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vM")
        nullableStringAdapter.toJson(writer, value.valuationMethod)
        writer.name("v")
        nullableDoubleAdapter.toJson(writer, value.value)
        writer.name("c")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("aNN")
        nullableStringAdapter.toJson(writer, value.adNetworkName)
        writer.endObject()
    }
}
