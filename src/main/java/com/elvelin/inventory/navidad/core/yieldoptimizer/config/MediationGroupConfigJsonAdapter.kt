/*
 * Converts MediationGroupConfig to and from a JSON object with keys id and pP. fromJson records in
 * a two-bit mask which keys appeared. When both appeared, it calls the constructor directly.
 * Otherwise it calls the default-argument constructor by reflection, which is cached after the
 * first lookup, so a missing id becomes the empty string and a missing pP stays null. toJson
 * always writes both keys in that order.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class MediationGroupConfigJsonAdapter(moshi: Moshi) : JsonAdapter<MediationGroupConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "pP")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "pricePoint")

  @Volatile
  private var constructorRef: Constructor<MediationGroupConfig>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MediationGroupConfig").append(')')
  }

  override fun fromJson(reader: JsonReader): MediationGroupConfig {
      var id: String? = null
      var pricePoint: BigDecimal? = null
      // A cleared bit marks a property present in the JSON; set bits use the constructor defaults.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  // id is non-nullable, so a JSON null here fails with unexpectedNull instead of
                  // falling back to the empty-string default, which applies only when the key is
                  // absent.
                  id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                  mask0 = mask0 and 1.inv()
              }
              1 -> {
                  pricePoint = nullableBigDecimalAdapter.fromJson(reader)
                  mask0 = mask0 and 2.inv()
              }
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // 0xfffffffc has bits 0 and 1 both cleared, which only happens after id received a non-null
      // value, so id!! cannot fail on this path.
      if (mask0 == 0xfffffffc.toInt()) {
          return MediationGroupConfig(
              id = id!!, pricePoint = pricePoint
          )
      } else {
          val localConstructor: Constructor<MediationGroupConfig> = this.constructorRef ?:
              MediationGroupConfig::class.java.getDeclaredConstructor(String::class.java, BigDecimal::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
              it }
          // Example: {"id":"g1"} leaves mask0 at 0xfffffffe; bit 1 is still set, so the
          // constructor fills pricePoint with its default null.
          return localConstructor.newInstance(id, pricePoint, mask0, null)
      }
  }

  override fun toJson(writer: JsonWriter, value_: MediationGroupConfig?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      stringAdapter.toJson(writer, value_.id)
      writer.name("pP")
      nullableBigDecimalAdapter.toJson(writer, value_.pricePoint)
      writer.endObject()
  }
}
