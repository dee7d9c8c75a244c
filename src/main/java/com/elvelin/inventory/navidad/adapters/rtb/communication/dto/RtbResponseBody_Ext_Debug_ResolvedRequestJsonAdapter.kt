/*
 * Converts the resolved request found in RTB debug output between JSON and
 * RtbResponseBody.Ext.Debug.ResolvedRequest with Moshi. Six delegate adapters, built once from the
 * Moshi instance, handle ten JSON keys. One map adapter serves app and device, one int adapter
 * serves at, test and tmax, and one mutable map adapter serves regs and source. fromJson rejects
 * null for at, id, imp, test and tmax and tracks the keys it saw in a ten-bit mask. It then calls
 * the constructor directly or through a cached reflective constructor that supplies defaults.
 * toJson writes the ten keys back in options order.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RtbResponseBody_Ext_Debug_ResolvedRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<RtbResponseBody.Ext.Debug.ResolvedRequest>() {
    /**
     * The position of each key here is the index selectName returns, so the when branches and mask
     * bits 1 through 512 follow this order; the JSON key tmax maps to the property tMax.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app", "at", "device", "id", "imp", "regs", "source", "test",
        "tmax", "user"
    )
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter<Map<String, Any>?>(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java, Any::class.java
            ), emptySet(), "app"
        )
    /**
     * One instance serves at, test and tmax; fromJson checks its result for null at each use.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.java, emptySet(),
        "at"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "id"
    )
    /**
     * Each element is read and written through whatever adapter the Moshi instance provides for
     * Impression.
     */
    private val listOfImpressionAdapter: JsonAdapter<List<Impression>> =
        moshi.adapter<List<Impression>>(
            Types.newParameterizedType(
                List::class.java,
                Impression::class.java
            ), emptySet(), "imp"
        )
    /**
     * Used for both regs and source; the local variable source in fromJson is declared as
     * MutableMap to match.
     */
    private val nullableMutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>?> =
        moshi.adapter<MutableMap<String, Any>?>(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java, Any::class.java
            ), emptySet(), "regs"
        )
    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter<User?>(
        User::class.java, emptySet(),
        "user"
    )

    @Volatile
    private var constructorRef: Constructor<RtbResponseBody.Ext.Debug.ResolvedRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RtbResponseBody.Ext.Debug.ResolvedRequest)"

    /**
     * Keys may arrive in any order; a repeated key keeps its last value, and unknown keys are
     * skipped.
     */
    override fun fromJson(reader: JsonReader): RtbResponseBody.Ext.Debug.ResolvedRequest {
        var app: Map<String, Any>? = null
        // at, test and tMax start at 0 so that an absent key still yields a non-null Integer for
        // their primitive int parameters in the reflective constructor.
        var at: Int? = 0
        var device: Map<String, Any>? = null
        // id and imp stay null when their keys are absent, and are then passed as null to the
        // reflective constructor with their mask bits still set.
        var id: String? = null
        var imp: List<Impression>? = null
        var regs: MutableMap<String, Any>? = null
        var source: MutableMap<String, Any>? = null
        var test: Int? = 0
        var tMax: Int? = 0
        var user: User? = null
        // A cleared bit marks a parameter that was read from the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 stands for a key not in options; both its name and its value are consumed so that
            // reading can continue.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    app = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    at = intAdapter.fromJson(reader)
                    // For a non-null property, a null result stops reading with an error naming
                    // the Kotlin property and the JSON key; the same check guards id, imp, test
                    // and tmax.
                    if (at == null) {
                        throw Util.unexpectedNull("at", "at", reader)
                    }
                    mask = mask and 2.inv()
                }
                2 -> {
                    device = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and 8.inv()
                }
                4 -> {
                    imp = listOfImpressionAdapter.fromJson(reader)
                    if (imp == null) {
                        throw Util.unexpectedNull("imp", "imp", reader)
                    }
                    mask = mask and 16.inv()
                }
                5 -> {
                    regs = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    source = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    test = intAdapter.fromJson(reader)
                    if (test == null) {
                        throw Util.unexpectedNull("test", "test", reader)
                    }
                    mask = mask and 128.inv()
                }
                8 -> {
                    tMax = intAdapter.fromJson(reader)
                    if (tMax == null) {
                        throw Util.unexpectedNull("tMax", "tmax", reader)
                    }
                    mask = mask and 256.inv()
                }
                9 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
            }
        }
        reader.endObject()

        // Clearing all ten bits gives 0xfffffc00, and the casts below only narrow types that the
        // null checks already ensured. For example, a body with only id, imp and tmax clears 8, 16
        // and 256, leaving 0xfffffee7. The reflective branch then runs with the other seven
        // parameters marked for defaults.
        return if (mask == 0xfffffc00.toInt()) {
            // Every parameter was present, so the primary constructor is used
            RtbResponseBody.Ext.Debug.ResolvedRequest(
                app = app,
                at = at as Int,
                device = device,
                id = id as String,
                imp = imp as List<Impression>,
                regs = regs,
                source = source,
                test = test as Int,
                tMax = tMax as Int,
                user = user
            )
        } else {
            // Reflective variant of the generated constructor
            val localConstructor: Constructor<RtbResponseBody.Ext.Debug.ResolvedRequest> = this.constructorRef ?:
            RtbResponseBody.Ext.Debug.ResolvedRequest::class.java.getDeclaredConstructor(
                Map::class.java,
                Int::class.javaPrimitiveType,
                Map::class.java,
                String::class.java,
                List::class.java,
                Map::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                User::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { this.constructorRef = it }
            // Arguments follow the lookup above: the ten values in options order, then the mask,
            // then null for the marker. Map and MutableMap both appear as Map there, because
            // Kotlin maps each to java.util.Map.
            localConstructor.newInstance(
                app,
                at,
                device,
                id,
                imp,
                regs,
                source,
                test,
                tMax,
                user,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes all ten keys in options order under their lowercase JSON names, reusing the delegate
     * that read each one, so the shared map and int adapters serve several keys.
     */
    override fun toJson(writer: JsonWriter, value_: RtbResponseBody.Ext.Debug.ResolvedRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.app)
        writer.name("at")
        intAdapter.toJson(writer, value_.at)
        writer.name("device")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.device)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("imp")
        listOfImpressionAdapter.toJson(writer, value_.imp)
        writer.name("regs")
        nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.regs)
        writer.name("source")
        nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.source)
        writer.name("test")
        intAdapter.toJson(writer, value_.test)
        writer.name("tmax")
        intAdapter.toJson(writer, value_.tMax)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.endObject()
    }
}
