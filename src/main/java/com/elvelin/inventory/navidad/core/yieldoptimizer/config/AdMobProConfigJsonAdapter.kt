/*
 * Converts AdMobProConfig to and from its short-key JSON object for Moshi. Reading walks the
 * object once and matches each name to an index in the options table. It hands each value to a
 * per-type adapter and clears one bit in a mask for every key it sees. The mask then chooses
 * between the plain constructor and Kotlin's defaults constructor. Writing emits the same fifteen
 * keys in a fixed order. The options order, the when branches and the mask bits must stay aligned.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class AdMobProConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdMobProConfig>() {
    /**
     * The position in this list is the number selectName returns, and so also the when branch and
     * the mask bit used in fromJson. Adding or reordering a key means updating all three.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "p",
            "eA",
            "a",
            "eF",
            "sFP",
            "fTS",
            "tFRs",
            "lR",
            "pS",
            "oZT",
            "cMB",
            "sP",
            "sPW",
            "fSDONF",
            "mGs",
        )

    /**
     * Each adapter is looked up once per adapter instance and reused for every read and write. The
     * trailing string only names the property in Moshi's error messages.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(
            BigDecimal::class.java,
            emptySet(),
            "price",
        )

    /**
     * javaObjectType requests boxed Double, whose adapter accepts JSON null. This one adapter
     * serves every Double-typed property.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "emaAlpha",
        )

    /**
     * Boxed Int, so JSON null becomes a null property rather than an error. Shared by
     * explorationFloors, fillsToSwitch and fixedSearchDepthOnNoFill.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "explorationFloors",
        )

    /**
     * Class literals lose their type arguments, so List<Double> is built at runtime with
     * Types.newParameterizedType.
     */
    private val nullableListOfDoubleAdapter: JsonAdapter<kotlin.collections.List<Double>?> =
        moshi.adapter(
            Types.newParameterizedType(
                kotlin.collections.List::class.java,
                Double::class.javaObjectType,
            ),
            emptySet(),
            "targetFillRates",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "coldModeBehavior",
        )

    /**
     * Each element is parsed by whatever adapter Moshi resolves for MediationGroupConfig.
     */
    private val nullableListOfMediationGroupConfigAdapter: JsonAdapter<kotlin.collections.List<MediationGroupConfig>?> =
        moshi.adapter(
            Types.newParameterizedType(
                kotlin.collections.List::class.java,
                MediationGroupConfig::class.java,
            ),
            emptySet(),
            "mediationGroups",
        )

    @Volatile
    private var constructorRef: Constructor<AdMobProConfig>? = null

    /**
     * The 36 is only a capacity hint; the result reads GeneratedJsonAdapter(AdMobProConfig).
     */
    override fun toString(): String =
        buildString(36) {
            append("GeneratedJsonAdapter(").append("AdMobProConfig").append(')')
        }

    override fun fromJson(reader: JsonReader): AdMobProConfig {
        // Starts with all 32 bits set, and each recognised key clears its own bit. A set bit in
        // the low fifteen therefore means that property was absent. Example: JSON holding only p
        // and eA gives -1 and ~1 and ~2 = 0xFFFFFFFC.
        var mask0 = -1
        var price: BigDecimal? = null
        var emaAlpha: Double? = null
        var adjustment: Double? = null
        var explorationFloors: Int? = null
        var safeFloorPercent: Double? = null
        var fillsToSwitch: Int? = null
        var targetFillRates: kotlin.collections.List<Double>? = null
        var learningRate: Double? = null
        var priorStrength: Double? = null
        var outlierZThreshold: Double? = null
        var coldModeBehavior: String? = null
        var snapPercent: Double? = null
        var snapPercentWide: Double? = null
        var fixedSearchDepthOnNoFill: Int? = null
        var mediationGroups: kotlin.collections.List<MediationGroupConfig>? = null
        reader.beginObject()
        // A repeated key overwrites the earlier value, and its bit is simply cleared again.
        while (reader.hasNext()) {
            // selectName returns the matching index in options, or -1 for any name not in the
            // table.
            when (reader.selectName(options)) {
                0 -> {
                    price = nullableBigDecimalAdapter.fromJson(reader)
                    // The bit tracks whether the key was present, not its value, so "p": null
                    // still clears it.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    emaAlpha = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    adjustment = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    explorationFloors = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    safeFloorPercent = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    fillsToSwitch = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    targetFillRates = nullableListOfDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    learningRate = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    priorStrength = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    outlierZThreshold = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    coldModeBehavior = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    snapPercent = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    snapPercentWide = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    fixedSearchDepthOnNoFill = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    mediationGroups = nullableListOfMediationGroupConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed so the reader stands at the
                    // next name or at the object's end.
                    reader.skipValue()
                }
            }
        }
        // endObject fails if the reader is not at the closing brace, so a malformed object
        // surfaces here.
        reader.endObject()
        // 0xffff8000 has the low fifteen bits cleared and the upper seventeen still set, which
        // means every key appeared at least once. In that case the ordinary constructor receives
        // all values directly.
        if (mask0 == 0xffff8000.toInt()) {
            // All parameters with defaults are set
            return AdMobProConfig(
                price = price,
                emaAlpha = emaAlpha,
                adjustment = adjustment,
                explorationFloors = explorationFloors,
                safeFloorPercent = safeFloorPercent,
                fillsToSwitch = fillsToSwitch,
                targetFillRates = targetFillRates,
                learningRate = learningRate,
                priorStrength = priorStrength,
                outlierZThreshold = outlierZThreshold,
                coldModeBehavior = coldModeBehavior,
                snapPercent = snapPercent,
                snapPercentWide = snapPercentWide,
                fixedSearchDepthOnNoFill = fixedSearchDepthOnNoFill,
                mediationGroups = mediationGroups,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor & provide the mask and marker
            val localConstructor: Constructor<AdMobProConfig> =
                this.constructorRef ?:
                    AdMobProConfig::class.java.getDeclaredConstructor(
                        BigDecimal::class.java,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        kotlin.collections.List::class.java,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        String::class.java,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Int::class.javaObjectType,
                        kotlin.collections.List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also {
                        // Stored after the first lookup so later reads with missing keys skip
                        // getDeclaredConstructor.
                        this.constructorRef = it
                    }
            // The defaults constructor takes the fifteen values, then the mask, then a null
            // marker. Each set bit makes it use that parameter's default instead of the passed
            // value. In the p-and-eA example, every property except price and emaAlpha takes its
            // default.
            return localConstructor.newInstance(
                price,
                emaAlpha,
                adjustment,
                explorationFloors,
                safeFloorPercent,
                fillsToSwitch,
                targetFillRates,
                learningRate,
                priorStrength,
                outlierZThreshold,
                coldModeBehavior,
                snapPercent,
                snapPercentWide,
                fixedSearchDepthOnNoFill,
                mediationGroups,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: AdMobProConfig?,
    ) {
        // A null top-level value is rejected rather than written. Callers needing nullable output
        // wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order, and each value goes through the same adapter used for
        // reading, so a written object parses back with the same short names.
        writer.beginObject()
        writer.name("p")
        nullableBigDecimalAdapter.toJson(writer, value_.price)
        writer.name("eA")
        nullableDoubleAdapter.toJson(writer, value_.emaAlpha)
        writer.name("a")
        nullableDoubleAdapter.toJson(writer, value_.adjustment)
        writer.name("eF")
        nullableIntAdapter.toJson(writer, value_.explorationFloors)
        writer.name("sFP")
        nullableDoubleAdapter.toJson(writer, value_.safeFloorPercent)
        writer.name("fTS")
        nullableIntAdapter.toJson(writer, value_.fillsToSwitch)
        writer.name("tFRs")
        nullableListOfDoubleAdapter.toJson(writer, value_.targetFillRates)
        writer.name("lR")
        nullableDoubleAdapter.toJson(writer, value_.learningRate)
        writer.name("pS")
        nullableDoubleAdapter.toJson(writer, value_.priorStrength)
        writer.name("oZT")
        nullableDoubleAdapter.toJson(writer, value_.outlierZThreshold)
        writer.name("cMB")
        nullableStringAdapter.toJson(writer, value_.coldModeBehavior)
        writer.name("sP")
        nullableDoubleAdapter.toJson(writer, value_.snapPercent)
        writer.name("sPW")
        nullableDoubleAdapter.toJson(writer, value_.snapPercentWide)
        writer.name("fSDONF")
        nullableIntAdapter.toJson(writer, value_.fixedSearchDepthOnNoFill)
        writer.name("mGs")
        nullableListOfMediationGroupConfigAdapter.toJson(writer, value_.mediationGroups)
        writer.endObject()
    }
}
