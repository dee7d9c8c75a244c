/*
 * Converts FixedHybridConfig to and from a JSON object whose twelve properties use short keys such
 * as "p" and "eA". fromJson matches each key by its index in options, reads the value with the
 * adapter for that property's type, and clears that index's bit in a mask. If all twelve were
 * seen, it calls the primary constructor. Otherwise it calls a constructor found by reflection and
 * cached in constructorRef, and the mask tells that constructor which parameters take their
 * defaults. toJson writes the same keys in the same order.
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

/**
 * The Moshi instance is used only while the fields below are built, to look up the per-type
 * adapters.
 */
class FixedHybridConfigJsonAdapter(moshi: Moshi) : JsonAdapter<FixedHybridConfig>() {
  /**
   * Stays null until the first object that lacks a key. Two threads may both do the lookup at
   * first, and each stores an equivalent Constructor.
   */
  @Volatile
  private var constructorRef: Constructor<FixedHybridConfig>? = null

  /**
   * The order of these keys fixes the index returned by selectName, the branch in fromJson and the
   * mask bit. Key n clears bit 1 shl n, so reordering breaks all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("p", "eA", "a", "eF", "sFP",
      "fTS", "tFRs", "lR", "pS", "oZT", "cMB", "sP")

  /**
   * Each adapter accepts and produces null. The trailing name only labels the property for Moshi's
   * lookup errors.
   */
  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "price")

  /**
   * Shared by all seven Double? properties, since one adapter per type is enough.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "emaAlpha")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "explorationFloors")

  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "targetFillRates")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "coldModeBehavior")

  /**
   * The capacity 39 is exactly 21 characters for "GeneratedJsonAdapter(", 17 for the class name
   * and 1 for ')'.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FixedHybridConfig").append(')') }

  public override fun fromJson(reader: JsonReader): FixedHybridConfig {
    // Starts with every bit set. A set bit marks a property whose key has not appeared yet.
    var i: Int = -1
    var price0: BigDecimal? = null
    var emaAlpha0: Double? = null
    var adjustment0: Double? = null
    var explorationFloors0: Int? = null
    var safeFloorPercent0: Double? = null
    var fillsToSwitch0: Int? = null
    var targetFillRates0: List<Double>? = null
    var learningRate0: Double? = null
    var priorStrength0: Double? = null
    var outlierZThreshold0: Double? = null
    var coldModeBehavior0: String? = null
    var snapPercent0: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the key's index in options, or -1 for a key not listed there.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value of an unknown key is consumed whole, even if it is a nested object or array,
          // so the reader stays aligned.
          reader.skipValue()
        }
        0 -> {
          price0 = nullableBigDecimalAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null is kept
          // rather than replaced by the default.
          i = i and 0x1.inv()
        }
        1 -> {
          emaAlpha0 = nullableDoubleAdapter.fromJson(reader)
          i = i and 0x2.inv()
        }
        2 -> {
          adjustment0 = nullableDoubleAdapter.fromJson(reader)
          i = i and 0x4.inv()
        }
        3 -> {
          explorationFloors0 = nullableIntAdapter.fromJson(reader)
          i = i and 0x8.inv()
        }
        4 -> {
          safeFloorPercent0 = nullableDoubleAdapter.fromJson(reader)
          i = i and 0x10.inv()
        }
        5 -> {
          fillsToSwitch0 = nullableIntAdapter.fromJson(reader)
          i = i and 0x20.inv()
        }
        6 -> {
          targetFillRates0 = nullableListOfDoubleAdapter.fromJson(reader)
          i = i and 0x40.inv()
        }
        7 -> {
          learningRate0 = nullableDoubleAdapter.fromJson(reader)
          i = i and 0x80.inv()
        }
        8 -> {
          priorStrength0 = nullableDoubleAdapter.fromJson(reader)
          i = i and 0x100.inv()
        }
        9 -> {
          outlierZThreshold0 = nullableDoubleAdapter.fromJson(reader)
          i = i and 0x200.inv()
        }
        10 -> {
          coldModeBehavior0 = nullableStringAdapter.fromJson(reader)
          i = i and 0x400.inv()
        }
        11 -> {
          snapPercent0 = nullableDoubleAdapter.fromJson(reader)
          // A repeated key overwrites the earlier value, and clearing its bit again leaves the
          // mask unchanged.
          i = i and 0x800.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Every field was read: use the primary constructor.
    if (i == -4096) {
      // -4096 is -1 with its low twelve bits cleared (0xFFFFF000), which only happens after all
      // twelve keys were read.
      return FixedHybridConfig(
          price = price0,
          emaAlpha = emaAlpha0,
          adjustment = adjustment0,
          explorationFloors = explorationFloors0,
          safeFloorPercent = safeFloorPercent0,
          fillsToSwitch = fillsToSwitch0,
          targetFillRates = targetFillRates0,
          learningRate = learningRate0,
          priorStrength = priorStrength0,
          outlierZThreshold = outlierZThreshold0,
          coldModeBehavior = coldModeBehavior0,
          snapPercent = snapPercent0
      )
    } else {
      // Some fields are missing: the defaults constructor fills them from the mask.
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        // The parameters are the twelve property types in declaration order, then the primitive
        // int mask, then Moshi's marker type for the defaults constructor.
        localConstructor =
            FixedHybridConfig::class.java.getDeclaredConstructor(BigDecimal::class.java,
            Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaObjectType, List::class.java,
            Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
            String::class.java, Double::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Example: only "p" and "eA" present gives i = -1 and ~0x3 = -4, so bits 0x4 through 0x800
      // remain set and those ten parameters take their declared defaults. The trailing null fills
      // the marker slot.
      return localConstructor.newInstance(
          price0,
          emaAlpha0,
          adjustment0,
          explorationFloors0,
          safeFloorPercent0,
          fillsToSwitch0,
          targetFillRates0,
          learningRate0,
          priorStrength0,
          outlierZThreshold0,
          coldModeBehavior0,
          snapPercent0,
          i,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: FixedHybridConfig?) {
    // A null top-level value cannot become an object here.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its property is null. Whether a null keeps its key depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("p")
    nullableBigDecimalAdapter.toJson(writer, `value`.price)
    writer.name("eA")
    nullableDoubleAdapter.toJson(writer, `value`.emaAlpha)
    writer.name("a")
    nullableDoubleAdapter.toJson(writer, `value`.adjustment)
    writer.name("eF")
    nullableIntAdapter.toJson(writer, `value`.explorationFloors)
    writer.name("sFP")
    nullableDoubleAdapter.toJson(writer, `value`.safeFloorPercent)
    writer.name("fTS")
    nullableIntAdapter.toJson(writer, `value`.fillsToSwitch)
    writer.name("tFRs")
    nullableListOfDoubleAdapter.toJson(writer, `value`.targetFillRates)
    writer.name("lR")
    nullableDoubleAdapter.toJson(writer, `value`.learningRate)
    writer.name("pS")
    nullableDoubleAdapter.toJson(writer, `value`.priorStrength)
    writer.name("oZT")
    nullableDoubleAdapter.toJson(writer, `value`.outlierZThreshold)
    writer.name("cMB")
    nullableStringAdapter.toJson(writer, `value`.coldModeBehavior)
    writer.name("sP")
    nullableDoubleAdapter.toJson(writer, `value`.snapPercent)
    writer.endObject()
  }
}
