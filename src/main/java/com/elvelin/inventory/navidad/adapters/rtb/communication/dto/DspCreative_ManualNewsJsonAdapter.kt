/*
 * Maps DspCreative.ManualNews to a JSON object with the required key gridButton and the optional
 * keys mraid and video, where video feeds the vast property. The gridButton value goes through a
 * non-null adapter and must be present and non-null, while mraid and vast may be absent or null.
 * fromJson tracks only the two optional keys in its bit mask and uses it to pick the primary or
 * the cached reflective defaults constructor, checking imageButton on either path. toJson writes
 * all three keys.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DspCreative_ManualNewsJsonAdapter(moshi: Moshi) : JsonAdapter<DspCreative.ManualNews>() {
  /**
   * Index 0 has no mask bit, while indices 1 and 2 clear bits 1 and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gridButton", "mraid", "video")

  private val imageButtonAdapter: JsonAdapter<DspCreative.ManualNews.GridButton> =
    moshi.adapter(DspCreative.ManualNews.GridButton::class.java, emptySet(), "imageButton")

  private val nullableMraidAdapter: JsonAdapter<DspCreative.ManualNews.Mraid?> =
    moshi.adapter(DspCreative.ManualNews.Mraid::class.java, emptySet(), "mraid")

  private val nullableVastAdapter: JsonAdapter<DspCreative.ManualNews.Vast?> =
    moshi.adapter(DspCreative.ManualNews.Vast::class.java, emptySet(), "vast")

  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<DspCreative.ManualNews>? =
      null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): DspCreative.ManualNews {
    var imageButton: DspCreative.ManualNews.GridButton? = null
    var mraid: DspCreative.ManualNews.Mraid? = null
    var vast: DspCreative.ManualNews.Vast? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here fails at once with unexpectedNull, naming both imageButton and
          // gridButton, unlike the other two keys, which accept null.
          imageButton = imageButtonAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "imageButton", "gridButton", reader)
        }
        1 -> {
          mraid = nullableMraidAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          vast = nullableVastAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
      }
    }
    reader.endObject()
    // Both optional properties present: call the primary constructor, otherwise let defaults apply
    if (mask0 == 0xfffffff9.toInt()) {
      return DspCreative.ManualNews(
          imageButton = imageButton ?: throw Util.missingProperty("imageButton", "gridButton",
              reader),
          mraid = mraid,
          vast = vast
      )
    } else {
      val localConstructor: java.lang.reflect.Constructor<DspCreative.ManualNews> =
          this.constructorRef ?:
              DspCreative.ManualNews::class.java.getDeclaredConstructor(
                  DspCreative.ManualNews.GridButton::class.java,
                  DspCreative.ManualNews.Mraid::class.java,
                  DspCreative.ManualNews.Vast::class.java,
                  Int::class.javaPrimitiveType,
                  Util.DEFAULT_CONSTRUCTOR_MARKER
              ).also {
                  this.constructorRef = it
              }
      return localConstructor.newInstance(
          imageButton ?: throw Util.missingProperty("imageButton", "gridButton", reader),
          mraid,
          vast,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gridButton")
    imageButtonAdapter.toJson(writer, value_.imageButton)
    writer.name("mraid")
    nullableMraidAdapter.toJson(writer, value_.mraid)
    // The vast property is written under the name video, which matches what fromJson reads, so a
    // nested Vast appears as {"video":{"video":"..."}}.
    writer.name("video")
    nullableVastAdapter.toJson(writer, value_.vast)
    writer.endObject()
  }
}
