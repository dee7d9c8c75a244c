/*
 * Converts the Ext part of an RTB response between JSON and RtbResponseBody.Ext with Moshi. Each
 * of the five JSON keys is bound to a delegate adapter, built once from the Moshi instance when
 * the adapter is constructed. fromJson matches keys through options, hands each value to its
 * delegate and records which keys it saw in a bit mask. It then builds the object either directly
 * or through a cached reflective constructor that fills unseen keys with their defaults. toJson
 * writes the same five keys back in a fixed order through the same delegates.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RtbResponseBody_ExtJsonAdapter(moshi: Moshi) :
    JsonAdapter<RtbResponseBody.Ext>() {
    /**
     * The position of each key here is the index selectName returns, so adding or reordering a key
     * also means changing the matching when branch and its mask bit in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "debug", "errors", "prebid", "responsetimemillis", "tmaxrequest"
    )
    private val nullableDebugAdapter: JsonAdapter<RtbResponseBody.Ext.Debug?> =
        moshi.adapter(RtbResponseBody.Ext.Debug::class.java, emptySet(), "debug")
    /**
     * Built over MutableMap but typed as a read-only Map; in Kotlin both map to java.util.Map, so
     * the delegate is the same either way.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Any::class.java
            ), emptySet(), "errors"
        )
    private val nullablePrebidAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid?> =
        moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java, emptySet(), "prebid")
    private val nullableMapOfStringIntAdapter: JsonAdapter<Map<String, Int>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Int::class.javaObjectType
            ), emptySet(), "responseTimeMillis"
        )
    /**
     * Delegate for tmaxrequest; fromJson still checks its result for null and fails with both the
     * Kotlin and the JSON name.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "tMaxRequest"
    )

    @Volatile
    private var constructorRef: Constructor<RtbResponseBody.Ext>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RtbResponseBody.Ext)"

    /**
     * Reads one JSON object whose keys may come in any order; unknown keys are skipped, and a key
     * seen twice keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): RtbResponseBody.Ext {
        var debug: RtbResponseBody.Ext.Debug? = null
        var errors: Map<String, Any>? = null
        var prebid: RtbResponseBody.SeatBid.Bid.Ext.Prebid? = null
        var responseTimeMillis: Map<String, Int>? = null
        // Starts at 0 rather than null so that, when the key is absent, a non-null Integer can
        // still be passed for the primitive int parameter of the reflective constructor, which
        // rejects null there.
        var tMaxRequest: Int? = 0
        // A cleared bit marks a parameter that was read from the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value must be consumed so that the reader moves on to
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // Each branch clears its own bit: 1, 2, 4, 8 and 16 for the five keys in options
                // order.
                0 -> {
                    debug = nullableDebugAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    errors = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    prebid = nullablePrebidAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    responseTimeMillis = nullableMapOfStringIntAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    tMaxRequest = intAdapter.fromJson(reader)
                    if (tMaxRequest == null) {
                        throw Util.unexpectedNull(
                            "tMaxRequest", "tmaxrequest", reader
                        )
                    }
                    mask = mask and 16.inv()
                }
            }
        }
        reader.endObject()

        // Clearing all five bits turns -1 into 0xffffffe0. For example, a body with only debug and
        // tmaxrequest clears 1 and 16, leaving 0xffffffee. Bits 2, 4 and 8 stay set, so the else
        // branch runs and errors, prebid and responseTimeMillis take their defaults.
        return if (mask == 0xffffffe0.toInt()) {
            // Every parameter was present, so the primary constructor is used
            RtbResponseBody.Ext(
                debug = debug,
                errors = errors,
                prebid = prebid,
                responseTimeMillis = responseTimeMillis,
                tMaxRequest = tMaxRequest as Int
            )
        } else {
            // Reflective variant of the generated constructor
            val localConstructor: Constructor<RtbResponseBody.Ext> = this.constructorRef ?:
            RtbResponseBody.Ext::class.java.getDeclaredConstructor(
                RtbResponseBody.Ext.Debug::class.java,
                Map::class.java,
                RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { this.constructorRef = it }
            // Arguments follow the parameter list looked up above: the five values, then the mask
            // saying which ones take defaults, then null for the marker parameter.
            localConstructor.newInstance(
                debug,
                errors,
                prebid,
                responseTimeMillis,
                tMaxRequest,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes all five keys in options order and with the same lowercase names, each through the
     * delegate used to read it.
     */
    override fun toJson(writer: JsonWriter, value_: RtbResponseBody.Ext?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("debug")
        nullableDebugAdapter.toJson(writer, value_.debug)
        writer.name("errors")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.errors)
        writer.name("prebid")
        nullablePrebidAdapter.toJson(writer, value_.prebid)
        writer.name("responsetimemillis")
        nullableMapOfStringIntAdapter.toJson(writer, value_.responseTimeMillis)
        writer.name("tmaxrequest")
        intAdapter.toJson(writer, value_.tMaxRequest)
        writer.endObject()
    }
}
