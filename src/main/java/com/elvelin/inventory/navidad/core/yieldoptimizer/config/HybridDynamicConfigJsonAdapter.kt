/*
 * Reads and writes HybridDynamicConfig as a JSON object whose eleven properties use short keys,
 * with fromJson and toJson sharing one options table and one set of per-type delegate adapters.
 * fromJson collects each value into a local variable and records in a bit mask which keys
 * appeared. If all eleven keys appeared, it calls the constructor directly. Otherwise it calls the
 * default-argument constructor through reflection, so absent properties keep their defaults. That
 * reflective constructor is looked up on first need and cached in a field for later calls.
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

class HybridDynamicConfigJsonAdapter(moshi: Moshi) : JsonAdapter<HybridDynamicConfig>() {
  /**
   * The position of each key here is the index selectName returns, and that index picks both the
   * when branch and the mask bit in fromJson, so reordering keys means changing both places.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("p", "eA", "a", "eF", "sFP",
      "fTS", "tFRs", "lR", "pS", "oZT", "cMB")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "price")

  /**
   * This one Double adapter serves all six Double-typed properties, not only emaAlpha, and
   * likewise the Int adapter serves both Int properties.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "emaAlpha")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "explorationFloors")

  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
          emptySet(), "targetFillRates")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "coldModeBehavior")

  @Volatile
  private var constructorRef: Constructor<HybridDynamicConfig>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("HybridDynamicConfig").append(')')
  }

  override fun fromJson(reader: JsonReader): HybridDynamicConfig {
      var price: BigDecimal? = null
      var emaAlpha: Double? = null
      var adjustment: Double? = null
      var explorationFloors: Int? = null
      var safeFloorPercent: Double? = null
      var fillsToSwitch: Int? = null
      var targetFillRates: List<Double>? = null
      var learningRate: Double? = null
      var priorStrength: Double? = null
      var outlierZThreshold: Double? = null
      var coldModeBehavior: String? = null
      // A cleared bit marks a property present in the JSON; set bits use the constructor defaults.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // A key present with JSON null still clears its bit, so an explicit null replaces the
          // constructor default with null; a repeated key simply overwrites the earlier value.
          when (reader.selectName(options)) {
              0 -> {
                  price = nullableBigDecimalAdapter.fromJson(reader)
                  mask0 = mask0 and 1.inv()
              }
              1 -> {
                  emaAlpha = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 2.inv()
              }
              2 -> {
                  adjustment = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 4.inv()
              }
              3 -> {
                  explorationFloors = nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and 8.inv()
              }
              4 -> {
                  safeFloorPercent = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 0x10.inv()
              }
              5 -> {
                  fillsToSwitch = nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and 0x20.inv()
              }
              6 -> {
                  targetFillRates = nullableListOfDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 0x40.inv()
              }
              7 -> {
                  learningRate = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 0x80.inv()
              }
              8 -> {
                  priorStrength = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 0x100.inv()
              }
              9 -> {
                  outlierZThreshold = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and 0x200.inv()
              }
              10 -> {
                  coldModeBehavior = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and 0x400.inv()
              }
              -1 -> {
                  // Keys not in options are skipped together with their values, so unknown JSON
                  // fields are ignored rather than rejected.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // 0xfffff800 has exactly the low eleven bits cleared, meaning every key appeared and no
      // default is needed. Example: JSON holding only p and eA leaves mask0 at 0xfffffffc, which
      // fails this test and takes the reflective path below.
      if (mask0 == 0xfffff800.toInt()) {
          return HybridDynamicConfig(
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
              coldModeBehavior = coldModeBehavior
          )
      } else {
          // The trailing Int and marker parameters belong to the constructor Kotlin emits for
          // default arguments; mask0 passed as that Int tells it which arguments to replace with
          // their defaults, and the marker is passed as null.
          val localConstructor: Constructor<HybridDynamicConfig> = this.constructorRef ?:
              HybridDynamicConfig::class.java.getDeclaredConstructor(BigDecimal::class.java,
              Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
              Double::class.javaObjectType, Int::class.javaObjectType, List::class.java,
              Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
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
              mask0,
              null
          )
      }
  }

  override fun toJson(writer: JsonWriter, value_: HybridDynamicConfig?) {
      // A null value is refused outright; callers that must write null wrap this adapter with
      // nullSafe().
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      // Keys are written with the same spelling as the options table, so fromJson maps each one
      // back to the same property.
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
      writer.endObject()
  }
}
