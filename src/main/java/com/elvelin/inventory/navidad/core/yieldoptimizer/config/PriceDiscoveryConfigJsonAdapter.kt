/*
 * Converts PriceDiscoveryConfig to and from its short-keyed JSON object, such as "t" for type and
 * "aCO" for adCallOrder. fromJson walks the object once, hands each known key to the Moshi adapter
 * built for that field's type, and records in a bitmask which of the ten fields appeared. That
 * mask then decides how the object is built. If every field was present, the normal constructor is
 * called. Otherwise a constructor that applies the data class defaults is found by reflection,
 * cached in constructorRef, and reused. toJson writes the same ten keys in the same order.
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

public class PriceDiscoveryConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PriceDiscoveryConfig>() {
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PriceDiscoveryConfig").append(')')
  }

  /**
   * The position of each key here is the index that selectName returns, so the when branches in
   * fromJson must keep this order. Adding a field means appending a key here and a matching branch
   * there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "t", "aCO", "sPs", "dP", "mWC", "pBF", "hDC", "fHC", "uHC", "aMPC")

  /**
   * type and adCallOrder use non-null adapters. A JSON null for "t" or "aCO" makes fromJson throw
   * rather than fall back to the default.
   */
  private val priceDiscoveryStrategyAdapter: JsonAdapter<PriceDiscoveryStrategy> =
      moshi.adapter<PriceDiscoveryStrategy>(PriceDiscoveryStrategy::class.java, emptySet(), "type")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(), "adCallOrder")

  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter<List<Double>?>(Types.newParameterizedType(List::class.java, Double::class.javaObjectType), emptySet(), "searchPoints")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter<BigDecimal?>(BigDecimal::class.java, emptySet(), "defaultPrice")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "maxWaterfallCalls")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "penaltyBoxForced")

  private val nullableHybridDynamicConfigAdapter: JsonAdapter<HybridDynamicConfig?> =
      moshi.adapter<HybridDynamicConfig?>(HybridDynamicConfig::class.java, emptySet(),
      "hybridDynamicConfig")

  private val nullableFixedHybridConfigAdapter: JsonAdapter<FixedHybridConfig?> =
      moshi.adapter<FixedHybridConfig?>(FixedHybridConfig::class.java, emptySet(),
      "fixedHybridConfig")

  private val nullableUniversalHybridConfigAdapter:
      JsonAdapter<UniversalHybridConfig?> =
      moshi.adapter<UniversalHybridConfig?>(UniversalHybridConfig::class.java, emptySet(),
      "universalHybridConfig")

  private val nullableAdMobProConfigAdapter: JsonAdapter<AdMobProConfig?> =
      moshi.adapter<AdMobProConfig?>(AdMobProConfig::class.java, emptySet(), "adMobProConfig")

  /**
   * Starts empty and is filled on the first fromJson call that is missing a field. Calls running
   * at the same moment may each look the constructor up before one of them stores it.
   */
  @Volatile
  private var constructorRef: Constructor<PriceDiscoveryConfig>? = null

  public override fun fromJson(reader: JsonReader): PriceDiscoveryConfig {
    var type: PriceDiscoveryStrategy? = null
    var adCallOrder: List<String>? = null
    var searchPoints: List<Double>? = null
    var defaultPrice: BigDecimal? = null
    var maxWaterfallCalls: Int? = null
    var penaltyBoxForced: Boolean? = null
    var hybridDynamicConfig: HybridDynamicConfig? = null
    var fixedHybridConfig: FixedHybridConfig? = null
    var universalHybridConfig: UniversalHybridConfig? = null
    var adMobProConfig: AdMobProConfig? = null
    // Starts with all bits set. Bit i stands for field i in the options order, and clearing it
    // marks that field as read. A key that appears twice overwrites the earlier value and clears
    // the same bit again.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys not in options come back as -1 and are skipped together with their value, so unknown
      // keys never cause an error.
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = this.priceDiscoveryStrategyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "t", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          adCallOrder = this.listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adCallOrder",
              "aCO", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // searchPoints is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          searchPoints = this.nullableListOfDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          // defaultPrice is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          defaultPrice = this.nullableBigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // maxWaterfallCalls is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          maxWaterfallCalls = this.nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          // penaltyBoxForced is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          penaltyBoxForced = this.nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          // hybridDynamicConfig is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          hybridDynamicConfig = this.nullableHybridDynamicConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          // fixedHybridConfig is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          fixedHybridConfig = this.nullableFixedHybridConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          // universalHybridConfig is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          universalHybridConfig = this.nullableUniversalHybridConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          // adMobProConfig is not `@JsonClass(generateAdapter = true)` type, does not use standard null safety.
          adMobProConfig = this.nullableAdMobProConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
      }
    }
    reader.endObject()
    // The value 0xfffffc00 has only the low ten bits cleared, meaning every one of the ten fields
    // was read. The !! calls below cannot fail, because branches 0 and 1 throw on null before
    // clearing their bits.
    if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return PriceDiscoveryConfig(
          type = type!!,
          adCallOrder = adCallOrder!!,
          searchPoints = searchPoints,
          defaultPrice = defaultPrice,
          maxWaterfallCalls = maxWaterfallCalls,
          penaltyBoxForced = penaltyBoxForced,
          hybridDynamicConfig = hybridDynamicConfig,
          fixedHybridConfig = fixedHybridConfig,
          universalHybridConfig = universalHybridConfig,
          adMobProConfig = adMobProConfig,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<PriceDiscoveryConfig> = this.constructorRef ?:
          PriceDiscoveryConfig::class.java.getDeclaredConstructor(PriceDiscoveryStrategy::class.java,
          List::class.java, List::class.java, BigDecimal::class.java, Int::class.javaObjectType,
          Boolean::class.javaObjectType, HybridDynamicConfig::class.java, FixedHybridConfig::class.java,
          UniversalHybridConfig::class.java, AdMobProConfig::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
      // type or adCallOrder may still be null here when its key was absent. Because its bit is
      // still set in mask0, the constructor replaces it with FIXED or emptyList.
      return localConstructor.newInstance(
          type,
          adCallOrder,
          searchPoints,
          defaultPrice,
          maxWaterfallCalls,
          penaltyBoxForced,
          hybridDynamicConfig,
          fixedHybridConfig,
          universalHybridConfig,
          adMobProConfig,
          mask0,
          /* DefaultConstructorMarker */ null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PriceDiscoveryConfig?): Unit {
    // This adapter rejects a null value itself, so callers that may pass null must wrap it first.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, whatever its value. The nullable adapters receive null values
    // directly, and the JsonWriter settings decide how those nulls are emitted.
    writer.beginObject()
    writer.name("t")
    this.priceDiscoveryStrategyAdapter.toJson(writer, value_.type)
    writer.name("aCO")
    this.listOfStringAdapter.toJson(writer, value_.adCallOrder)
    writer.name("sPs")
    this.nullableListOfDoubleAdapter.toJson(writer, value_.searchPoints)
    writer.name("dP")
    this.nullableBigDecimalAdapter.toJson(writer, value_.defaultPrice)
    writer.name("mWC")
    this.nullableIntAdapter.toJson(writer, value_.maxWaterfallCalls)
    writer.name("pBF")
    this.nullableBooleanAdapter.toJson(writer, value_.penaltyBoxForced)
    writer.name("hDC")
    this.nullableHybridDynamicConfigAdapter.toJson(writer, value_.hybridDynamicConfig)
    writer.name("fHC")
    this.nullableFixedHybridConfigAdapter.toJson(writer, value_.fixedHybridConfig)
    writer.name("uHC")
    this.nullableUniversalHybridConfigAdapter.toJson(writer, value_.universalHybridConfig)
    writer.name("aMPC")
    this.nullableAdMobProConfigAdapter.toJson(writer, value_.adMobProConfig)
    writer.endObject()
  }
}
