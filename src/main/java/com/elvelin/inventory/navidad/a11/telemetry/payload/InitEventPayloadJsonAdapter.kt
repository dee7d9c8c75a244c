/*
 * Reads and writes InitEventPayload as a JSON object keyed by short names. fromJson matches each
 * name to an index through options, decodes the value with one of four shared adapters, and
 * records in a bit mask which defaultable parameters it saw. If every defaultable parameter was
 * seen, it calls the primary constructor. Otherwise it passes the mask to a reflective defaults
 * constructor, looked up once and cached in constructorRef, which fills in the missing values.
 * toJson writes all eighteen properties back under the same names and in the same order.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InitEventPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<InitEventPayload>() {

    /**
     * Holds the defaults constructor after its first reflective lookup. It is volatile so that a
     * value stored by one thread is seen by others. If two threads make their first call at the
     * same time, each does the lookup and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<InitEventPayload>? = null

    /**
     * A name's position in this list is the index selectName returns, so the list must stay in
     * step with the when branches in fromJson: eI is 0 and dIFA is 17.
     */
    private val options = JsonReader.Options.of(
        "eI", "sN", "aK", "sV", "aId", "aV", "uI",
        "cCF", "pPI", "sSPS",
        "dMa", "dM", "dO", "dOV", "dW", "dH", "dL", "dIFA",
    )

    /**
     * Shared by the six required string properties, eventId through userId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "eventId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "sequenceNumber")
    /**
     * Shared by the nine optional string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "countryCode")
    /**
     * javaObjectType requests boxed Integer, so deviceWidth and deviceHeight can decode to null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "deviceWidth")

    override fun toString(): String = "GeneratedJsonAdapter(InitEventPayload)"

    /**
     * Unknown names are skipped. A required property given as JSON null throws unexpectedNull at
     * once. A required property that is left out throws missingProperty only after the whole
     * object has been read.
     */
    override fun fromJson(reader: JsonReader): InitEventPayload {
        reader.beginObject()
        // Starts with all bits set. Each bit matches a constructor parameter position (bit 0 is
        // eventId, bits 7 to 17 run from countryCode to advertisingId), and clearing a bit marks
        // that parameter as supplied. Bits 1 to 6 are never cleared, because those properties have
        // no defaults.
        var mask = -1
        var eventId: String? = null
        var sequenceNumber: Long? = null
        var appKey: String? = null
        var sdkVersion: String? = null
        var appId: String? = null
        var appVersion: String? = null
        var userId: String? = null
        var countryCode: String? = null
        var publisherProvidedId: String? = null
        var privacySettings: String? = null
        var deviceMake: String? = null
        var deviceModel: String? = null
        var deviceOs: String? = null
        var deviceOsVersion: String? = null
        var deviceWidth: Int? = null
        var deviceHeight: Int? = null
        var deviceLanguage: String? = null
        var advertisingId: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // eventId must be non-null when present but has a constructor default, so it is
                // the only required-typed property that also clears a mask bit.
                0 -> { eventId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventId", "eI", reader); mask = mask and 0x1.inv() }
                1 -> { sequenceNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sequenceNumber", "sN", reader) }
                2 -> { appKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appKey", "aK", reader) }
                3 -> { sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion", "sV", reader) }
                4 -> { appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "aId", reader) }
                5 -> { appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "aV", reader) }
                6 -> { userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "uI", reader) }
                // An explicit JSON null still clears the bit, so the constructor receives null
                // instead of the property's default.
                7 -> { countryCode = nullableStringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                8 -> { publisherProvidedId = nullableStringAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                9 -> { privacySettings = nullableStringAdapter.fromJson(reader); mask = mask and 0x200.inv() }
                10 -> { deviceMake = nullableStringAdapter.fromJson(reader); mask = mask and 0x400.inv() }
                11 -> { deviceModel = nullableStringAdapter.fromJson(reader); mask = mask and 0x800.inv() }
                12 -> { deviceOs = nullableStringAdapter.fromJson(reader); mask = mask and 0x1000.inv() }
                13 -> { deviceOsVersion = nullableStringAdapter.fromJson(reader); mask = mask and 0x2000.inv() }
                14 -> { deviceWidth = nullableIntAdapter.fromJson(reader); mask = mask and 0x4000.inv() }
                15 -> { deviceHeight = nullableIntAdapter.fromJson(reader); mask = mask and 0x8000.inv() }
                16 -> { deviceLanguage = nullableStringAdapter.fromJson(reader); mask = mask and 0x10000.inv() }
                17 -> { advertisingId = nullableStringAdapter.fromJson(reader); mask = mask and 0x20000.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // All optional parameters were present: call the primary constructor directly.
        if (mask == -262018) {
            // -262018 is -1 with bit 0 and bits 7 to 17 cleared: 1 + 0x3FF80 = 262017, and -1 -
            // 262017 = -262018. The cast of eventId cannot fail here, because bit 0 is cleared
            // only after a non-null eventId has been assigned.
            return InitEventPayload(
                eventId = eventId as String,
                sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
                appKey = appKey ?: throw Util.missingProperty("appKey", "aK", reader),
                sdkVersion = sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
                appId = appId ?: throw Util.missingProperty("appId", "aId", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
                userId = userId ?: throw Util.missingProperty("userId", "uI", reader),
                countryCode = countryCode,
                publisherProvidedId = publisherProvidedId,
                privacySettings = privacySettings,
                deviceMake = deviceMake,
                deviceModel = deviceModel,
                deviceOs = deviceOs,
                deviceOsVersion = deviceOsVersion,
                deviceWidth = deviceWidth,
                deviceHeight = deviceHeight,
                deviceLanguage = deviceLanguage,
                advertisingId = advertisingId,
            )
        }

        // Otherwise use the synthetic defaults constructor; set mask bits select default values.
        val ctor: Constructor<InitEventPayload> = this.constructorRef ?: InitEventPayload::class.java.getDeclaredConstructor(
            String::class.java, Long::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
            String::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
        // Example: if only dW is absent, bit 14 stays set and mask is -262018 + 0x4000 = -245634,
        // so this path runs and the constructor uses deviceWidth's default. Arguments must follow
        // the parameter list above: the eighteen properties in declaration order, then the mask,
        // then null for the marker.
        return ctor.newInstance(
            eventId,
            sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
            appKey ?: throw Util.missingProperty("appKey", "aK", reader),
            sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
            appId ?: throw Util.missingProperty("appId", "aId", reader),
            appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
            userId ?: throw Util.missingProperty("userId", "uI", reader),
            countryCode, publisherProvidedId, privacySettings,
            deviceMake, deviceModel, deviceOs, deviceOsVersion,
            deviceWidth, deviceHeight, deviceLanguage, advertisingId,
            mask, null,
        )
    }

    /**
     * Each property goes to its adapter under the same key and in the same order as options. A
     * null payload is rejected; a caller that needs to write null must wrap the adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: InitEventPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("eI"); stringAdapter.toJson(writer, value_.eventId)
        writer.name("sN"); longAdapter.toJson(writer, value_.sequenceNumber)
        writer.name("aK"); stringAdapter.toJson(writer, value_.appKey)
        writer.name("sV"); stringAdapter.toJson(writer, value_.sdkVersion)
        writer.name("aId"); stringAdapter.toJson(writer, value_.appId)
        writer.name("aV"); stringAdapter.toJson(writer, value_.appVersion)
        writer.name("uI"); stringAdapter.toJson(writer, value_.userId)
        writer.name("cCF"); nullableStringAdapter.toJson(writer, value_.countryCode)
        writer.name("pPI"); nullableStringAdapter.toJson(writer, value_.publisherProvidedId)
        writer.name("sSPS"); nullableStringAdapter.toJson(writer, value_.privacySettings)
        writer.name("dMa"); nullableStringAdapter.toJson(writer, value_.deviceMake)
        writer.name("dM"); nullableStringAdapter.toJson(writer, value_.deviceModel)
        writer.name("dO"); nullableStringAdapter.toJson(writer, value_.deviceOs)
        writer.name("dOV"); nullableStringAdapter.toJson(writer, value_.deviceOsVersion)
        writer.name("dW"); nullableIntAdapter.toJson(writer, value_.deviceWidth)
        writer.name("dH"); nullableIntAdapter.toJson(writer, value_.deviceHeight)
        writer.name("dL"); nullableStringAdapter.toJson(writer, value_.deviceLanguage)
        writer.name("dIFA"); nullableStringAdapter.toJson(writer, value_.advertisingId)
        writer.endObject()
    }
}
