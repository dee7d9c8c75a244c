/*
 * Reads and writes DspCreative.DreamBubble.Options as a JSON object whose keys width, height and
 * heightScale map to the properties width, height and overlayUrl. Width and height share one
 * nullable Int adapter, and heightScale uses a nullable Double adapter, both taken from Moshi.
 * fromJson tracks the keys it saw in a bit mask to choose between the primary constructor and a
 * cached reflective defaults constructor. toJson writes the three keys in the same order.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DspCreative_DreamBubble_OptionsJsonAdapter(moshi: Moshi) :
    JsonAdapter<DspCreative.DreamBubble.Options>() {
  /**
   * Index 2 feeds overlayUrl, so the JSON name heightScale differs from the property name, and
   * toJson writes heightScale back under the same name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("width", "height", "heightScale")

  private val nullableIntAdapter: JsonAdapter<Int?> =
    moshi.adapter(Int::class.javaObjectType, emptySet(), "width")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
    moshi.adapter(Double::class.javaObjectType, emptySet(), "overlayUrl")

  @Volatile
  private var constructorRef:
      java.lang.reflect.Constructor<DspCreative.DreamBubble.Options>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("DspCreative.DreamBubble.Options").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): DspCreative.DreamBubble.Options {
    var width: Int? = null
    var height: Int? = null
    var overlayUrl: Double? = null
    // Example: {"width":320,"height":50} clears bits 0 and 1, giving 0xfffffffb. That differs from
    // 0xfffffff8, so the reflective constructor runs with bit 2 set, and overlayUrl takes its
    // declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is accepted here and still counts as present, so it clears the bit and
          // overrides any default.
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          overlayUrl = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
      }
    }
    reader.endObject()
    // All three properties present: call the primary constructor, otherwise let defaults apply
    if (mask0 == 0xfffffff8.toInt()) {
      return DspCreative.DreamBubble.Options(
          width = width,
          height = height,
          overlayUrl = overlayUrl
      )
    } else {
      // The parameter types must match the constructor exactly (boxed Int and Double for the
      // nullable properties, then the primitive mask and the marker), or getDeclaredConstructor
      // throws NoSuchMethodException.
      val localConstructor: java.lang.reflect.Constructor<DspCreative.DreamBubble.Options> =
          this.constructorRef ?:
              DspCreative.DreamBubble.Options::class.java.getDeclaredConstructor(
                  Int::class.javaObjectType,
                  Int::class.javaObjectType,
                  Double::class.javaObjectType,
                  Int::class.javaPrimitiveType,
                  Util.DEFAULT_CONSTRUCTOR_MARKER
              ).also {
                  this.constructorRef = it
              }
      return localConstructor.newInstance(
          width,
          height,
          overlayUrl,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DspCreative.DreamBubble.Options?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.name("heightScale")
    nullableDoubleAdapter.toJson(writer, value_.overlayUrl)
    writer.endObject()
  }
}
