/*
 * Converts CacherConfig to and from a JSON object whose properties use short keys, acting as a
 * Moshi adapter. Reading walks the object once. Each key is dispatched by its index in the options
 * table to a typed sub-adapter, and a bit mask records which of the 13 properties appeared. When
 * every property was seen, the primary constructor is called directly. Otherwise the reflective
 * defaults constructor receives the mask, so absent parameters fall back to their declared
 * defaults. Writing emits all 13 keys in the same order as the options table.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * The key order in options, the bit assigned to each key in fromJson and the parameter order of
 * the defaults constructor must all line up: key index n clears bit 1 shl n and fills parameter n.
 */
@Suppress("unused", "DEPRECATION")
class CacherConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CacherConfig>() {
    // Synthetic defaults constructor, used when some properties are missing from the JSON
    private val constructor: Constructor<CacherConfig> by lazy { CacherConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaPrimitiveType, BigDecimal::class.java, Int::class.javaPrimitiveType, BigDecimal::class.java, String::class.java, BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER) }
    /**
     * selectName returns a key's index in this list, so reordering or inserting a key shifts every
     * when branch and mask bit in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mCAC", "tGS", "tGSg", "tGEF", "tGEA", "aCC", "cTS", "sANFE", "e", "sANFG", "mSFPT", "uPDO", "eUC")
    /**
     * One instance serves all five non-null Int properties; the property name given here is only
     * the first of them.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "maxConcurrentAdCalls")
    /**
     * Shared by the three nullable Double properties (tGSg, tGEF, tGEA).
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "timeoutGraceSigma")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "callbackTimeoutSeconds")
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "epsilon")
    /**
     * Shared by the two nullable BigDecimal properties, mSFPT and eUC.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java, emptySet(), "minSettingFloorPriceThreshold")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "updateOn")

    override fun toString(): String = "GeneratedJsonAdapter(CacherConfig)"

    override fun fromJson(reader: JsonReader): CacherConfig {
        // Non-null Int properties start at 0 and the rest at null. These are only placeholders,
        // because a missing property is tracked by the mask, not by these values.
        var maxConcurrentAdCalls: Int = 0
        var timeoutGraceSeconds: Int = 0
        var timeoutGraceSigma: Double? = null
        var timeoutGraceEmaFactor: Double? = null
        var timeoutGraceEmaAlpha: Double? = null
        var adCacheCapacity: Int = 0
        var callbackTimeoutSeconds: Int? = null
        var sleepAfterNoFillsEpsilon: Int = 0
        var epsilon: BigDecimal? = null
        var sleepAfterNoFillsGeneric: Int = 0
        var minSettingFloorPriceThreshold: BigDecimal? = null
        var updateOn: String? = null
        var ecpmUpdateCap: BigDecimal? = null
        // Starts with all bits set; reading property n clears bit n, so after the loop each set
        // bit among the low 13 marks a property absent from the JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown property, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for a non-null property fails here with an error naming both the
                    // Kotlin property and its JSON key, rather than storing a placeholder.
                    val nonNullValue = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "maxConcurrentAdCalls",
                            "mCAC",
                            reader
                        )
                    maxConcurrentAdCalls = nonNullValue
                    mask = mask and 0x01.inv()
                }

                1 -> {
                    val nonNullValue = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "timeoutGraceSeconds",
                            "tGS",
                            reader
                        )
                    timeoutGraceSeconds = nonNullValue
                    mask = mask and 0x02.inv()
                }

                2 -> {
                    // A nullable property clears its bit even when the JSON holds an explicit
                    // null, so an explicit null overrides the declared default while an absent key
                    // keeps it.
                    timeoutGraceSigma = this.nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x04.inv()
                }

                3 -> {
                    timeoutGraceEmaFactor = this.nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x08.inv()
                }

                4 -> {
                    timeoutGraceEmaAlpha = this.nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    val nonNullValue = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "adCacheCapacity",
                            "aCC",
                            reader
                        )
                    adCacheCapacity = nonNullValue
                    mask = mask and 0x20.inv()
                }

                6 -> {
                    callbackTimeoutSeconds = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }

                7 -> {
                    val nonNullValue = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "sleepAfterNoFillsEpsilon",
                            "sANFE",
                            reader
                        )
                    sleepAfterNoFillsEpsilon = nonNullValue
                    mask = mask and 0x80.inv()
                }

                8 -> {
                    // epsilon is non-null in the model but held in a nullable local so that a
                    // missing key can be passed as null to the defaults constructor.
                    val nonNullValue = this.bigDecimalAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "epsilon",
                            "e",
                            reader
                        )
                    epsilon = nonNullValue
                    mask = mask and 0x100.inv()
                }

                9 -> {
                    val nonNullValue = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "sleepAfterNoFillsGeneric",
                            "sANFG",
                            reader
                        )
                    sleepAfterNoFillsGeneric = nonNullValue
                    mask = mask and 0x200.inv()
                }

                10 -> {
                    minSettingFloorPriceThreshold = this.nullableBigDecimalAdapter.fromJson(reader)
                    mask = mask and 0x400.inv()
                }

                11 -> {
                    updateOn = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x800.inv()
                }

                12 -> {
                    ecpmUpdateCap = this.nullableBigDecimalAdapter.fromJson(reader)
                    mask = mask and 0x1000.inv()
                }
            }
        }
        reader.endObject()
        // All 13 properties were present, so no defaults are needed
        if (mask == -8192) {
            // Reached only when mask is exactly -8192, meaning bits 0 through 12 were all cleared
            // (-1 and not 0x1FFF); epsilon must then have been assigned a non-null value in branch
            // 8, so the !! cannot fail.
            return CacherConfig(
                    maxConcurrentAdCalls = maxConcurrentAdCalls,
                    timeoutGraceSeconds = timeoutGraceSeconds,
                    timeoutGraceSigma = timeoutGraceSigma,
                    timeoutGraceEmaFactor = timeoutGraceEmaFactor,
                    timeoutGraceEmaAlpha = timeoutGraceEmaAlpha,
                    adCacheCapacity = adCacheCapacity,
                    callbackTimeoutSeconds = callbackTimeoutSeconds,
                    sleepAfterNoFillsEpsilon = sleepAfterNoFillsEpsilon,
                    epsilon = epsilon!!,
                    sleepAfterNoFillsGeneric = sleepAfterNoFillsGeneric,
                    minSettingFloorPriceThreshold = minSettingFloorPriceThreshold,
                    updateOn = updateOn,
                    ecpmUpdateCap = ecpmUpdateCap
                )
        }
        // Example: JSON lacking only "e" leaves bit 0x100 set, giving mask -7936; the synthetic
        // constructor sees that bit and uses epsilon's default instead of the null passed here.
        // The trailing null fills the DefaultConstructorMarker slot.
        return this.constructor.newInstance(*arrayOf(
            maxConcurrentAdCalls,
            timeoutGraceSeconds,
            timeoutGraceSigma,
            timeoutGraceEmaFactor,
            timeoutGraceEmaAlpha,
            adCacheCapacity,
            callbackTimeoutSeconds,
            sleepAfterNoFillsEpsilon,
            epsilon,
            sleepAfterNoFillsGeneric,
            minSettingFloorPriceThreshold,
            updateOn,
            ecpmUpdateCap,
            mask,
            /* DefaultConstructorMarker */ null))
    }

    override fun toJson(writer: JsonWriter, value: CacherConfig?) {
        // Accepts non-null values only; callers that need to write null must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order; nullable values go through their nullable adapters,
        // so whether a null appears in the output is left to the writer's null handling.
        writer.beginObject()
        writer.name("mCAC")
        this.intAdapter.toJson(writer, value.maxConcurrentAdCalls)
        writer.name("tGS")
        this.intAdapter.toJson(writer, value.timeoutGraceSeconds)
        writer.name("tGSg")
        this.nullableDoubleAdapter.toJson(writer, value.timeoutGraceSigma)
        writer.name("tGEF")
        this.nullableDoubleAdapter.toJson(writer, value.timeoutGraceEmaFactor)
        writer.name("tGEA")
        this.nullableDoubleAdapter.toJson(writer, value.timeoutGraceEmaAlpha)
        writer.name("aCC")
        this.intAdapter.toJson(writer, value.adCacheCapacity)
        writer.name("cTS")
        this.nullableIntAdapter.toJson(writer, value.callbackTimeoutSeconds)
        writer.name("sANFE")
        this.intAdapter.toJson(writer, value.sleepAfterNoFillsEpsilon)
        writer.name("e")
        this.bigDecimalAdapter.toJson(writer, value.epsilon)
        writer.name("sANFG")
        this.intAdapter.toJson(writer, value.sleepAfterNoFillsGeneric)
        writer.name("mSFPT")
        this.nullableBigDecimalAdapter.toJson(writer, value.minSettingFloorPriceThreshold)
        writer.name("uPDO")
        this.nullableStringAdapter.toJson(writer, value.updateOn)
        writer.name("eUC")
        this.nullableBigDecimalAdapter.toJson(writer, value.ecpmUpdateCap)
        writer.endObject()
    }
}
