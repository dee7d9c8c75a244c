/*
 * Converts AdAdapterConfig to and from a JSON object with short keys, such as "aC" for the
 * provider id. fromJson matches each key against options to get an index. It reads the value with
 * the per-type adapter built once in the constructor and clears that field's bit in a mask. After
 * the object ends, the mask decides the next step: if every defaulted field was seen, the primary
 * constructor runs; otherwise the synthetic defaults constructor fills the gaps, found by
 * reflection once and then cached. toJson writes every property under the same keys, in the order
 * options lists them.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.time.Duration

/**
 * @see AdAdapterConfig
 */
class AdAdapterConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AdAdapterConfig>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches in fromJson
     * depend on this order; moving or inserting a name shifts every later branch. These keys
     * differ from the property names, e.g. "fLPs" holds customAgeSettings.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "aC", "bRFIS", "bRIS", "aLTS", "aSTS", "ext", "fI", "fLs", "fLPs", "iBA", "p",
        "pT", "cCT", "nI", "aDS", "aT", "s", "eC", "vM", "tMAF", "active", "aF"
    )

    /**
     * Non-null String adapter shared by "aC", "fI" and "nI"; fromJson turns a JSON null for any of
     * them into an unexpectedNull error. The last argument only names the field for Moshi's lookup
     * error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "acAdProviderId"
    )

    /**
     * Shared by the four timeout keys. It is resolved when this adapter is constructed, so a Moshi
     * instance that cannot handle Duration fails here rather than on the first parse.
     */
    private val nullableDurationAdapter: JsonAdapter<Duration?> = moshi.adapter(
        Duration::class.java,
        emptySet(), "acBannerRefreshTimeout"
    )

    private val nullableRtbAdapterPayloadAdapter: JsonAdapter<RtbAdapterPayload?> = moshi.adapter(
        RtbAdapterPayload::class.java,
        emptySet(), "ext"
    )

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "acFilterList"
    )

    /**
     * Used for "fLPs" (customAgeSettings), a map of string maps that may be null as a whole.
     */
    private val nullableMapOfStringMapOfStringStringAdapter: JsonAdapter<Map<String, Map<String, String>>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java, String::class.java,
                Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
            ),
            emptySet(), "customAgeSettings"
        )

    /**
     * Primitive adapter for "iBA", "aDS" and "active". Their locals' starting false never becomes
     * a value: an absent key leaves its bit set, so the defaults constructor substitutes the
     * declared default.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(), "acIba"
    )

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java, String::class.java,
            String::class.java
        ),
        emptySet(), "acPlacements"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "acPriceTarget"
    )

    /**
     * Lookup goes through whatever the Moshi instance has for AdAdapterType, for example
     * AdAdapterTypeAdapter's methods if they were added to it.
     */
    private val nullableAdAdapterTypeAdapter: JsonAdapter<AdAdapterType?> = moshi.adapter(
        AdAdapterType::class.java,
        emptySet(), "acAdapterType"
    )

    /**
     * Boxed Double type, so "s", "eC", "tMAF" and "aF" can be null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(), "score"
    )

    @Volatile
    private var constructorRef: Constructor<AdAdapterConfig>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(AdAdapterConfig)"
    }

    /**
     * Keys may arrive in any order, a repeated key keeps its last value, and unknown keys are
     * skipped. Non-null fields throw unexpectedNull on a JSON null, and reader errors propagate to
     * the caller.
     */
    override fun fromJson(reader: JsonReader): AdAdapterConfig {
        // One bit per constructor parameter, all set at the start; bit i is cleared when parameter
        // i's key is read. Kotlin's synthetic constructor treats a set bit as "use the default".
        var mask: Int = -1
        var acAdProviderId: String? = null
        var acBannerRefreshTimeout: Duration? = null
        var acBannerReloadTimeout: Duration? = null
        var adapterLoadTimeout: Duration? = null
        var adapterShowTimeout: Duration? = null
        var ext: RtbAdapterPayload? = null
        var acFactoryImplementation: String? = null
        var acFilterList: List<String>? = null
        var customAgeSettings: Map<String, Map<String, String>>? = null
        var acIba = false
        var acPlacements: Map<String, String>? = null
        var acPriceTarget: String? = null
        var creativeContentType: String? = null
        var acSDKId: String? = null
        var dataSharingAllowed = false
        var acAdapterType: AdAdapterType? = null
        var score: Double? = null
        var expectedCPM: Double? = null
        var valuationMethod: String? = null
        var tailMediationAdjustmentFactor: Double? = null
        var active = false
        var adjustmentFactor: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    acAdProviderId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "acAdProviderId",
                            "aC", reader
                        )
                    // Bit 0 matches the first constructor parameter. It is cleared only after a
                    // non-null read, which is why the !! calls on the direct-constructor path
                    // cannot fail.
                    mask = mask and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    acBannerRefreshTimeout = nullableDurationAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    acBannerReloadTimeout = nullableDurationAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    adapterLoadTimeout = nullableDurationAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    adapterShowTimeout = nullableDurationAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }

                // No bit is cleared for "ext", so bit 5 stays set in every result and its presence
                // never decides which constructor runs; the value read is still passed on either
                // path.
                5 -> ext = nullableRtbAdapterPayloadAdapter.fromJson(reader)
                6 -> {
                    acFactoryImplementation = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "acFactoryImplementation", "fI",
                            reader
                        )
                    mask = mask and 0xFFFFFFBF.toInt()
                }

                7 -> {
                    acFilterList = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "acFilterList", "fLs",
                            reader
                        )
                    mask = mask and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    customAgeSettings = nullableMapOfStringMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    acIba = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("acIba", "iBA", reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }

                10 -> {
                    acPlacements = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFBFF.toInt()
                }

                11 -> {
                    acPriceTarget = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFF7FF.toInt()
                }

                12 -> {
                    creativeContentType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFEFFF.toInt()
                }

                13 -> {
                    acSDKId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("acSDKId", "nI", reader)
                    mask = mask and 0xFFFFDFFF.toInt()
                }

                14 -> {
                    dataSharingAllowed = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "dataSharingAllowed", "aDS",
                            reader
                        )
                    mask = mask and 0xFFFFBFFF.toInt()
                }

                15 -> {
                    acAdapterType = nullableAdAdapterTypeAdapter.fromJson(reader)
                    mask = mask and 0xFFFF7FFF.toInt()
                }

                16 -> {
                    score = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFEFFFF.toInt()
                }

                17 -> {
                    expectedCPM = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFDFFFF.toInt()
                }

                18 -> {
                    valuationMethod = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFBFFFF.toInt()
                }

                19 -> {
                    tailMediationAdjustmentFactor = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFF7FFFF.toInt()
                }

                20 -> {
                    active = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("active", "active", reader)
                    mask = mask and 0xFFEFFFFF.toInt()
                }

                21 -> {
                    adjustmentFactor = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFDFFFFF.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFC00020 is the mask with bits 0–4 and 6–21 cleared; bits 22 and up are never touched
        // and bit 5 belongs to ext. Example: JSON with every key except "active" leaves bit 20
        // set, giving 0xFFD00020, so the else branch runs.
        if (mask == 0xFFC00020.toInt()) {
            // All parameters with default values were present, call the constructor directly.
            return AdAdapterConfig(
                acAdProviderId!!,
                acBannerRefreshTimeout,
                acBannerReloadTimeout,
                adapterLoadTimeout,
                adapterShowTimeout,
                ext,
                acFactoryImplementation!!,
                acFilterList!!,
                customAgeSettings,
                acIba,
                acPlacements,
                acPriceTarget,
                creativeContentType,
                acSDKId!!,
                dataSharingAllowed,
                acAdapterType,
                score,
                expectedCPM,
                valuationMethod,
                tailMediationAdjustmentFactor,
                active,
                adjustmentFactor
            )
        } else {
            // Some parameters with default values are missing, use the synthetic defaults constructor.
            val localConstructor = constructorRef ?: AdAdapterConfig::class.java.getDeclaredConstructor(
                String::class.java,
                Duration::class.java,
                Duration::class.java,
                Duration::class.java,
                Duration::class.java,
                RtbAdapterPayload::class.java,
                String::class.java,
                List::class.java,
                Map::class.java,
                Boolean::class.javaPrimitiveType,
                Map::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                AdAdapterType::class.java,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                String::class.java,
                Double::class.javaObjectType,
                Boolean::class.javaPrimitiveType,
                Double::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { constructorRef = it }
            // Arguments follow parameter order, then the mask and a null marker. For each
            // parameter whose bit is still set, the passed value (such as a null acAdProviderId or
            // a false active) is ignored and the declared default is used.
            return localConstructor.newInstance(
                acAdProviderId,
                acBannerRefreshTimeout,
                acBannerReloadTimeout,
                adapterLoadTimeout,
                adapterShowTimeout,
                ext,
                acFactoryImplementation,
                acFilterList,
                customAgeSettings,
                acIba,
                acPlacements,
                acPriceTarget,
                creativeContentType,
                acSDKId,
                dataSharingAllowed,
                acAdapterType,
                score,
                expectedCPM,
                valuationMethod,
                tailMediationAdjustmentFactor,
                active,
                adjustmentFactor,
                mask,
                /*DefaultConstructorMarker*/null
            )
        }
    }

    /**
     * Requires a non-null value; wrap this adapter with nullSafe() to write nulls. Writes every
     * property under the same short keys fromJson reads, so the output parses back. Whether null
     * properties appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AdAdapterConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("aC")
        stringAdapter.toJson(writer, value_.acAdProviderId)
        writer.name("bRFIS")
        nullableDurationAdapter.toJson(writer, value_.acBannerRefreshTimeout)
        writer.name("bRIS")
        nullableDurationAdapter.toJson(writer, value_.acBannerReloadTimeout)
        writer.name("aLTS")
        nullableDurationAdapter.toJson(writer, value_.adapterLoadTimeout)
        writer.name("aSTS")
        nullableDurationAdapter.toJson(writer, value_.adapterShowTimeout)
        writer.name("ext")
        nullableRtbAdapterPayloadAdapter.toJson(writer, value_.ext)
        writer.name("fI")
        stringAdapter.toJson(writer, value_.acFactoryImplementation)
        writer.name("fLs")
        listOfStringAdapter.toJson(writer, value_.acFilterList)
        writer.name("fLPs")
        nullableMapOfStringMapOfStringStringAdapter.toJson(writer, value_.customAgeSettings)
        writer.name("iBA")
        booleanAdapter.toJson(writer, value_.acIba)
        writer.name("p")
        nullableMapOfStringStringAdapter.toJson(writer, value_.acPlacements)
        writer.name("pT")
        nullableStringAdapter.toJson(writer, value_.acPriceTarget)
        writer.name("cCT")
        nullableStringAdapter.toJson(writer, value_.creativeContentType)
        writer.name("nI")
        stringAdapter.toJson(writer, value_.acSDKId)
        writer.name("aDS")
        booleanAdapter.toJson(writer, value_.dataSharingAllowed)
        writer.name("aT")
        nullableAdAdapterTypeAdapter.toJson(writer, value_.acAdapterType)
        writer.name("s")
        nullableDoubleAdapter.toJson(writer, value_.score)
        writer.name("eC")
        nullableDoubleAdapter.toJson(writer, value_.expectedCPM)
        writer.name("vM")
        nullableStringAdapter.toJson(writer, value_.valuationMethod)
        writer.name("tMAF")
        nullableDoubleAdapter.toJson(writer, value_.tailMediationAdjustmentFactor)
        writer.name("active")
        booleanAdapter.toJson(writer, value_.active)
        writer.name("aF")
        nullableDoubleAdapter.toJson(writer, value_.adjustmentFactor)
        writer.endObject()
    }
}
