/*
 * Converts LegacyAnalyticsEventJson to and from JSON, reading and writing each key through
 * delegate adapters taken from the Moshi instance. fromJson matches keys against a fixed option
 * list and tracks, in a bit mask, which defaulted fields were present. It then calls either the
 * plain constructor or the Kotlin defaults constructor, which is found by reflection and cached in
 * constructorRef. toJson writes all twelve keys in a fixed order.
 */
package com.elvelin.felis.core.analytics

import com.elvelin.felis.core.networking.util.ForceToBoolean
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class LegacyAnalyticsEventJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LegacyAnalyticsEventJson>() {
    /**
     * The key order here fixes the indices that selectName returns, so reordering it requires
     * renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gid", "eid", "rts", "res", "usid", "data", "p1", "p2", "p3", "p4", "p5", "oDE")

    /**
     * Non-null adapter for gid and eid; a null it returns is rejected with unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "gid")

    /**
     * Shared by rts, res, usid, p3 and p4.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "rts")

    /**
     * Shared by data, p1, p2 and p5.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "data")

    /**
     * Looked up with the ForceToBoolean qualifier, so whatever adapter is registered for that
     * annotation handles the oDE value in both directions.
     */
    private val booleanAtForceToBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, setOf(ForceToBoolean()), "ode")

    /**
     * Caches the reflective defaults constructor; concurrent first calls may each do the lookup,
     * and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<LegacyAnalyticsEventJson>? = null
    /**
     * The capacity 46 is exactly the length of the resulting text.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("LegacyAnalyticsEventJson").append(')')
    }

    override fun fromJson(reader: JsonReader): LegacyAnalyticsEventJson {
        var gid: String? = null
        var eid: String? = null
        var rts: Long? = null
        var res: Long? = null
        var usid: Long? = null
        var data: String? = null
        var p1: String? = null
        var p2: String? = null
        var p3: Long? = null
        var p4: Long? = null
        var p5: String? = null
        var ode: Boolean? = false
        // Bits 2 to 11 each stand for one defaulted parameter, rts through ode; a bit is cleared
        // when its key is read, and a bit still set tells the defaults constructor to use the
        // declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for names not in options; a repeated key simply overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> {
                    gid = stringAdapter.fromJson(reader) ?: throw unexpectedNull("gid", "gid", reader)
                }
                1 -> {
                    eid = stringAdapter.fromJson(reader) ?: throw unexpectedNull("eid", "eid", reader)
                }
                2 -> {
                    rts = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    res = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    usid = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    p1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    p2 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    p3 = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    p4 = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    p5 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    // An explicit JSON null for oDE is an error even though the key itself is
                    // optional.
                    ode = booleanAtForceToBooleanAdapter.fromJson(reader) ?: throw unexpectedNull("ode", "oDE", reader)

                    mask0 = mask0 and 0x00000800.inv()
                }
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFF003 has bits 2 to 11 clear, meaning all ten optional keys were present; for
        // example, a body with only gid, eid and rts leaves mask0 at 0xFFFFFFFB and takes the
        // reflective path.
        if (mask0 == 0xFFFFF003.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return LegacyAnalyticsEventJson(
                gid = gid ?: throw missingProperty("gid", "gid", reader),
                eid = eid ?: throw missingProperty("eid", "eid", reader),
                rts = rts,
                res = res,
                usid = usid,
                data = data,
                p1 = p1,
                p2 = p2,
                p3 = p3,
                p4 = p4,
                p5 = p5,
                ode = ode!!
            )
        } else {
            // The parameter types must match the class's synthetic constructor: the twelve
            // properties, then the Int mask, then the marker type.
            val localConstructor: Constructor<LegacyAnalyticsEventJson> = this.constructorRef ?: LegacyAnalyticsEventJson::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType, String::class.java, String::class.java, String::class.java, Long::class.javaObjectType, Long::class.javaObjectType, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // A missing gid or eid still throws here; the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                gid ?: throw missingProperty("gid", "gid", reader),
                eid ?: throw missingProperty("eid", "eid", reader),
                rts,
                res,
                usid,
                data,
                p1,
                p2,
                p3,
                p4,
                p5,
                ode,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key in declaration order; whether null values appear in the output depends on
     * the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: LegacyAnalyticsEventJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gid")
        stringAdapter.toJson(writer, value_.gid)
        writer.name("eid")
        stringAdapter.toJson(writer, value_.eid)
        writer.name("rts")
        nullableLongAdapter.toJson(writer, value_.rts)
        writer.name("res")
        nullableLongAdapter.toJson(writer, value_.res)
        writer.name("usid")
        nullableLongAdapter.toJson(writer, value_.usid)
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        writer.name("p1")
        nullableStringAdapter.toJson(writer, value_.p1)
        writer.name("p2")
        nullableStringAdapter.toJson(writer, value_.p2)
        writer.name("p3")
        nullableLongAdapter.toJson(writer, value_.p3)
        writer.name("p4")
        nullableLongAdapter.toJson(writer, value_.p4)
        writer.name("p5")
        nullableStringAdapter.toJson(writer, value_.p5)
        writer.name("oDE")
        booleanAtForceToBooleanAdapter.toJson(writer, value_.ode)
        writer.endObject()
    }
}
