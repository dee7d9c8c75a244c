/*
 * Reads and writes UniversalHybridConfig as a JSON object with short keys through Moshi. fromJson
 * matches each key against options by index, reads its value with the delegate adapter for its
 * type, and clears that index's bit in mask0. The mask then picks between the plain constructor
 * and the reflective default-argument constructor, which is looked up once and cached in
 * constructorRef. toJson writes the fourteen keys in the same order as options, so the key list,
 * the bit numbers and the write order must stay aligned.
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

class UniversalHybridConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UniversalHybridConfig>() {
  @Volatile
  private var constructorRef: Constructor<UniversalHybridConfig>? = null

  /**
   * Position in this list is the index selectName returns and the bit number cleared in mask0, so
   * reordering keys means changing the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("p", "eA", "a", "eF", "sFP",
      "fTS", "tFRs", "lR", "pS", "oZT", "cMB", "sP", "sPW", "fSDONF")

  /**
   * Each delegate adapter is shared by every property of its type, e.g. the Double one reads eight
   * fields and the Int one three; the last argument names only the first such property.
   */
  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "price")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "emaAlpha")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "explorationFloors")

  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "targetFillRates")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "coldModeBehavior")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UniversalHybridConfig").append(')') }

  override fun fromJson(reader: JsonReader): UniversalHybridConfig {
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
    var snapPercent: Double? = null
    var snapPercentWide: Double? = null
    var fixedSearchDepthOnNoFill: Int? = null
    // All 32 bits start set; branch i clears bit i, so after the loop any set bit among the low
    // fourteen marks a key that never appeared.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          price = nullableBigDecimalAdapter.fromJson(reader)

          // A key present with an explicit null still clears its bit, so the constructor receives
          // that null rather than the default.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          emaAlpha = nullableDoubleAdapter.fromJson(reader)

          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          adjustment = nullableDoubleAdapter.fromJson(reader)

          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          explorationFloors = nullableIntAdapter.fromJson(reader)

          mask0 = mask0 and 0x8.inv()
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
        11 -> {
          snapPercent = nullableDoubleAdapter.fromJson(reader)

          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          snapPercentWide = nullableDoubleAdapter.fromJson(reader)

          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          fixedSearchDepthOnNoFill = nullableIntAdapter.fromJson(reader)

          mask0 = mask0 and 0x2000.inv()
        }
        -1 -> {
          // Unknown keys are skipped, name and value, so extra fields do not fail the read; a
          // repeated known key overwrites the earlier value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 is -1 with bits 0 to 13 cleared, meaning all fourteen keys were seen; a body with
    // only p and eA leaves mask0 at 0xfffffffc and takes the else branch.
    if (mask0 == 0xffffc000.toInt()) {

      return UniversalHybridConfig(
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
      )
    } else {
      // Kotlin's synthetic defaults constructor takes the fourteen properties in declaration
      // order, then the int mask and a DefaultConstructorMarker, so this type list must match
      // exactly.
      val localConstructor: Constructor<UniversalHybridConfig> = this.constructorRef ?:
          UniversalHybridConfig::class.java.getDeclaredConstructor(BigDecimal::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType,
          Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
          List::class.java, Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Set bits in mask0 make the constructor use the declared default for those parameters
      // instead of the passed null; the trailing null fills the marker slot.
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
      mask0,
      null,
      )
    }
  }

  /**
   * A null value is rejected outright; callers that need nulls must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: UniversalHybridConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, null or not, and its value goes to the typed adapter, which decides
    // how a null is emitted.
    writer.beginObject()
    writer.name("p")
    this.nullableBigDecimalAdapter.toJson(writer, value_.price)

    writer.name("eA")
    this.nullableDoubleAdapter.toJson(writer, value_.emaAlpha)

    writer.name("a")
    this.nullableDoubleAdapter.toJson(writer, value_.adjustment)

    writer.name("eF")
    this.nullableIntAdapter.toJson(writer, value_.explorationFloors)

    writer.name("sFP")
    this.nullableDoubleAdapter.toJson(writer, value_.safeFloorPercent)

    writer.name("fTS")
    this.nullableIntAdapter.toJson(writer, value_.fillsToSwitch)

    writer.name("tFRs")
    this.nullableListOfDoubleAdapter.toJson(writer, value_.targetFillRates)

    writer.name("lR")
    this.nullableDoubleAdapter.toJson(writer, value_.learningRate)

    writer.name("pS")
    this.nullableDoubleAdapter.toJson(writer, value_.priorStrength)

    writer.name("oZT")
    this.nullableDoubleAdapter.toJson(writer, value_.outlierZThreshold)

    writer.name("cMB")
    this.nullableStringAdapter.toJson(writer, value_.coldModeBehavior)

    writer.name("sP")
    this.nullableDoubleAdapter.toJson(writer, value_.snapPercent)

    writer.name("sPW")
    this.nullableDoubleAdapter.toJson(writer, value_.snapPercentWide)

    writer.name("fSDONF")
    this.nullableIntAdapter.toJson(writer, value_.fixedSearchDepthOnNoFill)

    writer.endObject()
  }
}
