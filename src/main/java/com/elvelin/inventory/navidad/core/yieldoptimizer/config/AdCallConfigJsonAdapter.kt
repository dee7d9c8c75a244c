/*
 * Converts AdCallConfig values to and from JSON objects whose keys are short codes, using Moshi.
 * Each name in options is tied by its position to a branch in fromJson, a bit in mask0 and one
 * property. toJson writes the same keys in the same order. fromJson records which keys it saw.
 * When all fifteen arrived it calls the primary constructor; otherwise it looks up a defaults
 * constructor by reflection, caches it in constructorRef, and lets that constructor fill each
 * absent property with its declared default. All delegate adapters are taken from the Moshi
 * instance once, when this adapter is built.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal
import kotlin.time.Duration

public class AdCallConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdCallConfig>() {
    /**
     * selectName returns a name's position in this list, so each position must match its when
     * branch and mask bit; reordering the list without changing fromJson would bind values to the
     * wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "nI",
        "aC",
        "aT",
        "fLs",
        "p",
        "fI",
        "aLTS",
        "mAS",
        "pP",
        "vM",
        "ext",
        "iBA",
        "aDS",
        "pT",
        "cCT",
    )

    /**
     * Shared by the three required string properties networkId, adCall and factoryImplementation;
     * the last argument is the property name Moshi reports in its messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java,
        emptySet(), "networkId")

    private val nullableAdAdapterTypeAdapter: JsonAdapter<AdAdapterType?> =
        moshi.adapter(AdAdapterType::class.java, emptySet(), "adapterType")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "filterList")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            String::class.java), emptySet(), "placement")

    private val nullableDurationAdapter: JsonAdapter<Duration?> =
        moshi.adapter(Duration::class.java, emptySet(), "adapterLoadTimeout")

    /**
     * javaObjectType asks for the boxed Integer, so a JSON null can be read as null rather than
     * rejected as it would be for a primitive.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "maxAgeSeconds")

    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "pricePoint")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "valuationMethod")

    private val nullableRtbAdapterPayloadAdapter: JsonAdapter<RtbAdapterPayload?> =
        moshi.adapter(RtbAdapterPayload::class.java, emptySet(), "ext")

    /**
     * Reused for both isIba and isDataSharingAllowed; a null result from it is turned into an
     * error in fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "isIba")

    /**
     * Holds the defaults constructor after its first reflective lookup, so later reads with absent
     * keys skip getDeclaredConstructor. Volatile makes a stored reference visible to other
     * threads, and a race between threads only causes a repeated lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AdCallConfig>? = null

    /**
     * The capacity of 34 equals the length of the text built here.
     */
    public override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AdCallConfig").append(')')
    }

    public override fun fromJson(reader: JsonReader): AdCallConfig {
        var networkId: String? = null
        var adCall: String? = null
        var adapterType: AdAdapterType? = null
        var filterList: List<String>? = null
        var placement: Map<String, String>? = null
        var factoryImplementation: String? = null
        var adapterLoadTimeout: Duration? = null
        var maxAgeSeconds: Int? = null
        var pricePoint: BigDecimal? = null
        var valuationMethod: String? = null
        var ext: RtbAdapterPayload? = null
        // Starting at false only gives the variable a value; if the key is absent its mask bit
        // stays set and the constructor uses the property's own default instead.
        var isIba: Boolean? = false
        var isDataSharingAllowed: Boolean? = false
        var priceTarget: String? = null
        var creativeContentType: String? = null
        // A set bit marks a property that was absent and must take its default value.
        var mask0 = -1
        reader.beginObject()
        // A key that appears twice is read twice, and the later value replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null fails here because this property has no
                    // nullable adapter; Util.unexpectedNull builds an exception naming both the
                    // property and its JSON key.
                    networkId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("networkId",
                        "nI", reader)
                    // (1 shl 0).inv() has every bit set except bit 0, so the and clears only that
                    // bit; for example, -1 becomes -2.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    adCall = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adCall",
                        "aC", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    // A JSON null is accepted here and still clears the bit, so an explicit null
                    // is passed to the constructor instead of the property's default.
                    adapterType = nullableAdAdapterTypeAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    filterList = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterList",
                        "fLs", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    placement = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placement",
                        "p", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    factoryImplementation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("factoryImplementation",
                        "fI", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    adapterLoadTimeout = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    maxAgeSeconds = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    pricePoint = nullableBigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    valuationMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    ext = nullableRtbAdapterPayloadAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    isIba = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isIba",
                        "iBA", reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    isDataSharingAllowed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDataSharingAllowed",
                        "aDS", reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                    priceTarget = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }
                14 -> {
                    creativeContentType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue after skipName discards the unknown key's whole value, including
                    // any nested object or array, so the reader stays aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; this must happen before construction, so a malformed object
        // fails before any AdCallConfig is built.
        reader.endObject()
        // 0xffff8000 has bits 0 to 14 clear and all higher bits set, which is what -1 becomes once
        // all fifteen bits are cleared. If only "aT" were missing, the mask would be 0xffff8004
        // and the else branch would run.
        if (mask0 == 0xffff8000.toInt()) {
            // All properties were present, so the primary constructor can be used.
            @Suppress("UNCHECKED_CAST", "PARAMETER_TYPE_MISMATCH")
            return AdCallConfig(
                networkId = networkId as String,
                adCall = adCall as String,
                adapterType = adapterType,
                filterList = filterList as List<String>,
                placement = placement as Map<String, String>,
                factoryImplementation = factoryImplementation as String,
                adapterLoadTimeout = adapterLoadTimeout,
                maxAgeSeconds = maxAgeSeconds,
                pricePoint = pricePoint,
                valuationMethod = valuationMethod,
                ext = ext,
                isIba = isIba as Boolean,
                isDataSharingAllowed = isDataSharingAllowed as Boolean,
                priceTarget = priceTarget,
                creativeContentType = creativeContentType
            )
        } else {
            // Some properties were missing; use the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AdCallConfig> = this.constructorRef
                ?: AdCallConfig::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    AdAdapterType::class.java,
                    List::class.java,
                    Map::class.java,
                    String::class.java,
                    Duration::class.java,
                    Int::class.javaObjectType,
                    BigDecimal::class.java,
                    String::class.java,
                    RtbAdapterPayload::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The fifteen values are passed in parameter order, then mask0, then null for the
            // marker parameter in the lookup's type list. For each set bit the constructor
            // substitutes the declared default, so whatever placeholder sits in that slot, null or
            // false, is ignored.
            return localConstructor.newInstance(
                networkId,
                adCall,
                adapterType,
                filterList,
                placement,
                factoryImplementation,
                adapterLoadTimeout,
                maxAgeSeconds,
                pricePoint,
                valuationMethod,
                ext,
                isIba,
                isDataSharingAllowed,
                priceTarget,
                creativeContentType,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all fifteen keys in the order of options, each through the same adapter that fromJson
     * uses to read it.
     */
    public override fun toJson(writer: JsonWriter, value_: AdCallConfig?) {
        // Only non-null values are accepted; a nullable AdCallConfig has to go through the
        // nullSafe wrapper that the message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nI")
        stringAdapter.toJson(writer, value_.networkId)
        writer.name("aC")
        stringAdapter.toJson(writer, value_.adCall)
        writer.name("aT")
        nullableAdAdapterTypeAdapter.toJson(writer, value_.adapterType)
        writer.name("fLs")
        listOfStringAdapter.toJson(writer, value_.filterList)
        writer.name("p")
        mapOfStringStringAdapter.toJson(writer, value_.placement)
        writer.name("fI")
        stringAdapter.toJson(writer, value_.factoryImplementation)
        writer.name("aLTS")
        // Nullable properties are passed to their adapters even when null, so whether a null entry
        // appears in the output depends on how the writer treats nulls.
        nullableDurationAdapter.toJson(writer, value_.adapterLoadTimeout)
        writer.name("mAS")
        nullableIntAdapter.toJson(writer, value_.maxAgeSeconds)
        writer.name("pP")
        nullableBigDecimalAdapter.toJson(writer, value_.pricePoint)
        writer.name("vM")
        nullableStringAdapter.toJson(writer, value_.valuationMethod)
        writer.name("ext")
        nullableRtbAdapterPayloadAdapter.toJson(writer, value_.ext)
        writer.name("iBA")
        booleanAdapter.toJson(writer, value_.isIba)
        writer.name("aDS")
        booleanAdapter.toJson(writer, value_.isDataSharingAllowed)
        writer.name("pT")
        nullableStringAdapter.toJson(writer, value_.priceTarget)
        writer.name("cCT")
        nullableStringAdapter.toJson(writer, value_.creativeContentType)
        // Closes the object opened by beginObject; each name call before it was followed by
        // exactly one value, which keeps the writer's name and value pairs balanced.
        writer.endObject()
    }
}
