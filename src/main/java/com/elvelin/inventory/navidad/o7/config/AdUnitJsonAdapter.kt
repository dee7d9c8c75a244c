/*
 * Converts AdUnit objects to and from JSON objects with short keys such as "aSCs" and "dS". Each
 * property's value is handled by an adapter taken from the Moshi instance at construction.
 * fromJson reads keys in any order and records in a bit mask which of the seven properties it saw.
 * If all seven were present it calls the AdUnit constructor directly; otherwise it uses a
 * reflectively found constructor that takes the mask, so the class supplies its own defaults.
 * toJson always writes all seven keys in a fixed order.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.time.Duration

class AdUnitJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdUnit>() {
  /**
   * The index of each name here is its case number in fromJson, from "aSCs" at 0 to "yOC" at 6.
   * Reordering this list without changing the when branches would store values in the wrong
   * properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aSCs", "dS", "i", "t", "rLIS",
      "lOFS", "yOC")

  private val mapOfStringAdSelectorConfigAdapter: JsonAdapter<Map<String, AdSelectorConfig>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      AdSelectorConfig::class.java), emptySet(), "adSelectorConfigs")

  private val displayStrategyAdapter: JsonAdapter<DisplayStrategy> =
      moshi.adapter(DisplayStrategy::class.java, emptySet(), "displayStrategy")

  /**
   * Shared by displayName ("i") and type ("t"); fromJson throws if either holds a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "displayName")

  /**
   * This adapter and the next two are used without a null check, so a JSON null becomes a null
   * property instead of an exception.
   */
  private val nullableDurationAdapter: JsonAdapter<Duration?> =
      moshi.adapter(Duration::class.java, emptySet(), "retryLoadInterval")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "loadOnFirstSession")

  private val nullableYieldOptimizerConfigAdapter: JsonAdapter<YieldOptimizerConfig?> =
      moshi.adapter(YieldOptimizerConfig::class.java, emptySet(), "yieldOptimizerConfig")

  @Volatile
  private var constructorRef: Constructor<AdUnit>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("AdUnit").append(')') }

  override fun fromJson(reader: JsonReader): AdUnit {
    // Starts with every bit set. Bit 0x1 ("aSCs") through bit 0x40 ("yOC") is cleared when that
    // key is read, so any low bit still set marks an absent property.
    var mask0 = -1
    var adSelectorConfigs: Map<String, AdSelectorConfig>? = null
    var displayStrategy: DisplayStrategy? = null
    var displayName: String? = null
    var type: String? = null
    var retryLoadInterval: Duration? = null
    var loadOnFirstSession: Boolean? = null
    var yieldOptimizerConfig: YieldOptimizerConfig? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the key's index in options, or -1 for any key not listed there.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for this non-nullable property throws here instead of being stored.
          adSelectorConfigs = mapOfStringAdSelectorConfigAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("adSelectorConfigs", "aSCs", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          displayStrategy = displayStrategyAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("displayStrategy", "dS", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
              "i", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "t", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // An explicit JSON null still clears the bit, so the property ends up null rather than
          // taking the constructor default.
          retryLoadInterval = nullableDurationAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          loadOnFirstSession = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          yieldOptimizerConfig = nullableYieldOptimizerConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF80 has its low seven bits clear, meaning every key was present. Any null for the
    // four required values would already have thrown, so the !! assertions hold.
    return if (mask0 == 0xFFFFFF80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      AdUnit(
        adSelectorConfigs = adSelectorConfigs!!,
        displayStrategy = displayStrategy!!,
        displayName = displayName!!,
        type = type!!,
        retryLoadInterval = retryLoadInterval,
        loadOnFirstSession = loadOnFirstSession,
        yieldOptimizerConfig = yieldOptimizerConfig
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AdUnit> = this.constructorRef ?:
          AdUnit::class.java.getDeclaredConstructor(Map::class.java, DisplayStrategy::class.java,
          String::class.java, String::class.java, Duration::class.java, Boolean::class.javaObjectType,
          YieldOptimizerConfig::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults. Example: if only
      // "rLIS" and "yOC" are missing, bits 0x10 and 0x40 stay set, giving 0xFFFFFFD0, so those two
      // parameters are defaulted and the nulls passed for them are ignored.
      return localConstructor.newInstance(
          adSelectorConfigs,
          displayStrategy,
          displayName,
          type,
          retryLoadInterval,
          loadOnFirstSession,
          yieldOptimizerConfig,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes every property under its key, in the same order as options, whatever keys were present
   * when the object was read.
   */
  override fun toJson(writer: JsonWriter, value_: AdUnit?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("aSCs")
    mapOfStringAdSelectorConfigAdapter.toJson(writer, value_.adSelectorConfigs)
    writer.name("dS")
    displayStrategyAdapter.toJson(writer, value_.displayStrategy)
    writer.name("i")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("t")
    stringAdapter.toJson(writer, value_.type)
    writer.name("rLIS")
    nullableDurationAdapter.toJson(writer, value_.retryLoadInterval)
    writer.name("lOFS")
    nullableBooleanAdapter.toJson(writer, value_.loadOnFirstSession)
    writer.name("yOC")
    nullableYieldOptimizerConfigAdapter.toJson(writer, value_.yieldOptimizerConfig)
    writer.endObject()
  }
}
