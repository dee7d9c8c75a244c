/*
 * Converts LifecycleEventPayload to and from a JSON object whose keys are short codes such as "eI"
 * and "sN". Reading walks the object once, matches each key to its position in the options table,
 * keeps each value in a local, and records in a bit mask which optional fields were seen. After
 * the loop, that mask picks between calling the primary constructor directly and calling a
 * reflective constructor that fills in defaults. Writing emits every property name in a fixed
 * order. The cached constructor is the only state kept between calls.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JsonAdapter for LifecycleEventPayload
 */
class LifecycleEventPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<LifecycleEventPayload>() {
    /**
     * Key order matters: selectName returns the position in this list, so index 0 is "eI"
     * (eventId) and index 16 is "pPI" (publisherProvidedId). The when branches in fromJson, and
     * the bit positions in mask0, depend on this numbering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("eI", "sN", "dM",
            "aU", "nI", "aAI", "fR", "aI", "d", "aK", "sV", "aId", "aV", "uI", "v",
            "cCF", "pPI")

    /**
     * Shared by all six required string fields (eventId, appKey, sdkVersion, appId, appVersion,
     * userId); a null result is rejected by the calling branch, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "eventId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "sequenceNumber")

    /**
     * javaObjectType asks for boxed java.lang.Long rather than primitive long, which matches the
     * nullable durationMillis field.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "durationMillis")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "adUnit")

    private val nullableLifecycleAdInfoPayloadAdapter:
            JsonAdapter<LifecycleAdInfoPayload?> = moshi.adapter(LifecycleAdInfoPayload::class.java,
            emptySet(), "adInfo")

    private val nullableLifecycleEventDataPayloadAdapter:
            JsonAdapter<LifecycleEventDataPayload?> =
            moshi.adapter(LifecycleEventDataPayload::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<LifecycleEventPayload>? = null

    override fun toString(): String {
        // 43 is only the starting capacity of the builder, not a limit on the result.
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("LifecycleEventPayload")
            append(')')
        }
    }

    /**
     * Values go into nullable locals first because keys may arrive in any order, and required
     * fields are checked only after the whole object is read. A repeated key overwrites the
     * earlier value.
     */
    override fun fromJson(reader: JsonReader): LifecycleEventPayload {
        var eventId: String? = null
        var sequenceNumber: Long? = null
        var durationMillis: Long? = null
        var adUnit: String? = null
        var sdkAdapter: String? = null
        var adAdapterId: String? = null
        var failReason: String? = null
        var adInfo: LifecycleAdInfoPayload? = null
        var data: LifecycleEventDataPayload? = null
        var appKey: String? = null
        var sdkVersion: String? = null
        var appId: String? = null
        var appVersion: String? = null
        var userId: String? = null
        var variant: String? = null
        var countryCode: String? = null
        var publisherProvidedId: String? = null
        // Starts with all 32 bits set. Reading the optional field at index n clears bit n, so a
        // bit still set after the loop means that parameter was absent and should take its
        // default. Required fields never clear their bits.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    eventId = stringAdapter.fromJson(reader)
                    // Reached only when the key is present but its value came back null; an absent
                    // key is caught after the loop as a missing property instead.
                    if (eventId == null) {
                        throw Util.unexpectedNull("eventId", "eI", reader)
                    }
                }

                1 -> {
                    sequenceNumber = longAdapter.fromJson(reader)
                    if (sequenceNumber == null) {
                        throw Util.unexpectedNull("sequenceNumber", "sN", reader)
                    }
                }

                2 -> {
                    durationMillis = nullableLongAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // replaces the default rather than falling back to it.
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    adUnit = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    sdkAdapter = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    adAdapterId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    failReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }

                7 -> {
                    adInfo = nullableLifecycleAdInfoPayloadAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }

                8 -> {
                    data = nullableLifecycleEventDataPayloadAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }

                9 -> {
                    appKey = stringAdapter.fromJson(reader)
                    if (appKey == null) {
                        throw Util.unexpectedNull("appKey", "aK", reader)
                    }
                }

                10 -> {
                    sdkVersion = stringAdapter.fromJson(reader)
                    if (sdkVersion == null) {
                        throw Util.unexpectedNull("sdkVersion", "sV", reader)
                    }
                }

                11 -> {
                    appId = stringAdapter.fromJson(reader)
                    if (appId == null) {
                        throw Util.unexpectedNull("appId", "aId", reader)
                    }
                }

                12 -> {
                    appVersion = stringAdapter.fromJson(reader)
                    if (appVersion == null) {
                        throw Util.unexpectedNull("appVersion", "aV", reader)
                    }
                }

                13 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "uI", reader)
                    }
                }

                14 -> {
                    variant = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }

                15 -> {
                    countryCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }

                16 -> {
                    publisherProvidedId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }

                -1 -> {
                    // Unknown keys (selectName returns -1) are dropped together with their values,
                    // so extra fields in incoming JSON are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All optional properties present: bits 2-8 and 14-16 cleared
        if (mask0 == 0xfffe3e03.toInt()) {
            if (eventId == null) {
                throw Util.missingProperty("eventId", "eI", reader)
            }
            if (sequenceNumber == null) {
                throw Util.missingProperty("sequenceNumber", "sN", reader)
            }
            // The remaining required values are checked in parameter order, so the first absent
            // one in that order is the one reported.
            return LifecycleEventPayload(
                eventId,
                sequenceNumber,
                durationMillis,
                adUnit,
                sdkAdapter,
                adAdapterId,
                failReason,
                adInfo,
                data,
                appKey ?: throw Util.missingProperty("appKey", "aK", reader),
                sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
                appId ?: throw Util.missingProperty("appId", "aId", reader),
                appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
                userId ?: throw Util.missingProperty("userId", "uI", reader),
                variant,
                countryCode,
                publisherProvidedId
            )
        } else {
            // The parameter types are the primary constructor's seventeen, followed by an Int bit
            // mask and the default-constructor marker. sequenceNumber is primitive long while
            // durationMillis is boxed, matching their nullability.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<LifecycleEventPayload> =
                this.constructorRef ?: LifecycleEventPayload::class.java.getDeclaredConstructor(
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    LifecycleAdInfoPayload::class.java,
                    LifecycleEventDataPayload::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Passing mask0 tells this constructor which parameters to replace with their declared
            // defaults, and the trailing null fills the marker slot. Required fields are still
            // checked first, because their bits stay set.
            return localConstructor.newInstance(
                eventId ?: throw Util.missingProperty("eventId", "eI", reader),
                sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
                durationMillis,
                adUnit,
                sdkAdapter,
                adAdapterId,
                failReason,
                adInfo,
                data,
                appKey ?: throw Util.missingProperty("appKey", "aK", reader),
                sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
                appId ?: throw Util.missingProperty("appId", "aId", reader),
                appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
                userId ?: throw Util.missingProperty("userId", "uI", reader),
                variant,
                countryCode,
                publisherProvidedId,
                mask0,
                null
            )
        }
    }

    /**
     * Writes a name for each of the seventeen properties in the same order as the options table.
     * Unknown keys that fromJson dropped are not reproduced.
     */
    override fun toJson(writer: JsonWriter, value_: LifecycleEventPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("eI")
        stringAdapter.toJson(writer, value_.eventId)
        writer.name("sN")
        longAdapter.toJson(writer, value_.sequenceNumber)
        writer.name("dM")
        nullableLongAdapter.toJson(writer, value_.durationMillis)
        writer.name("aU")
        nullableStringAdapter.toJson(writer, value_.adUnit)
        writer.name("nI")
        nullableStringAdapter.toJson(writer, value_.sdkAdapter)
        writer.name("aAI")
        nullableStringAdapter.toJson(writer, value_.adAdapterId)
        writer.name("fR")
        nullableStringAdapter.toJson(writer, value_.failReason)
        writer.name("aI")
        nullableLifecycleAdInfoPayloadAdapter.toJson(writer, value_.adInfo)
        writer.name("d")
        nullableLifecycleEventDataPayloadAdapter.toJson(writer, value_.data)
        writer.name("aK")
        stringAdapter.toJson(writer, value_.appKey)
        writer.name("sV")
        stringAdapter.toJson(writer, value_.sdkVersion)
        writer.name("aId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("aV")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("uI")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("v")
        nullableStringAdapter.toJson(writer, value_.variant)
        writer.name("cCF")
        nullableStringAdapter.toJson(writer, value_.countryCode)
        writer.name("pPI")
        nullableStringAdapter.toJson(writer, value_.publisherProvidedId)
        writer.endObject()
    }
}
