/*
 * Converts the debug part of an RTB response's Ext between JSON and RtbResponseBody.Ext.Debug with
 * Moshi. fromJson reads httpcalls and resolvedrequest through two delegate adapters and marks each
 * key it sees by clearing a bit in a mask. When both keys are present, the class constructor is
 * called directly. Otherwise a cached reflective constructor receives the mask, so that defaults
 * fill the absent values. toJson writes both keys back in the same order.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RtbResponseBody_Ext_DebugJsonAdapter(moshi: Moshi) :
    JsonAdapter<RtbResponseBody.Ext.Debug>() {
    /**
     * selectName returns 0 for httpcalls and 1 for resolvedrequest; the when branches and mask
     * bits in fromJson depend on these indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("httpcalls", "resolvedrequest")
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter<Map<String, Any>?>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Any::class.java
            ), emptySet(), "httpCalls"
        )
    private val nullableResolvedRequestAdapter: JsonAdapter<RtbResponseBody.Ext.Debug.ResolvedRequest?> =
        moshi.adapter<RtbResponseBody.Ext.Debug.ResolvedRequest?>(
            RtbResponseBody.Ext.Debug.ResolvedRequest::class.java, emptySet(), "resolvedRequest"
        )

    @Volatile
    private var constructorRef: Constructor<RtbResponseBody.Ext.Debug>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RtbResponseBody.Ext.Debug)"

    /**
     * Neither value is checked for null, so a JSON null is kept as it is; unknown keys are skipped
     * together with their values.
     */
    override fun fromJson(reader: JsonReader): RtbResponseBody.Ext.Debug {
        var httpCalls: Map<String, Any>? = null
        var resolvedRequest: RtbResponseBody.Ext.Debug.ResolvedRequest? = null
        // A cleared bit marks a parameter that was read from the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    httpCalls = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    resolvedRequest = nullableResolvedRequestAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()

        // Clearing both bits gives 0xfffffffc. For example, a body with only httpcalls clears bit
        // 1 and leaves 0xfffffffe, so the else branch runs and resolvedRequest takes its default.
        return if (mask == 0xfffffffc.toInt()) {
            // Every parameter was present, so the primary constructor is used
            RtbResponseBody.Ext.Debug(
                httpCalls = httpCalls,
                resolvedRequest = resolvedRequest
            )
        } else {
            // Reflective variant of the generated constructor
            val localConstructor: Constructor<RtbResponseBody.Ext.Debug> = this.constructorRef ?:
            RtbResponseBody.Ext.Debug::class.java.getDeclaredConstructor(
                Map::class.java,
                RtbResponseBody.Ext.Debug.ResolvedRequest::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Parameter order matches the lookup above: both values, then the mask, then null for
            // the marker.
            localConstructor.newInstance(
                httpCalls,
                resolvedRequest,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Calls name for both keys whatever their values, and writes each value through the delegate
     * used to read it.
     */
    override fun toJson(writer: JsonWriter, value_: RtbResponseBody.Ext.Debug?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("httpcalls")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.httpCalls)
        writer.name("resolvedrequest")
        nullableResolvedRequestAdapter.toJson(writer, value_.resolvedRequest)
        writer.endObject()
    }
}
