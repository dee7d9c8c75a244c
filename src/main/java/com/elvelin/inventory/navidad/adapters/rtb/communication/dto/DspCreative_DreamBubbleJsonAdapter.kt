/*
 * Converts DspCreative.DreamBubble to and from a JSON object with the optional keys mraid, vast
 * and options, and hands each nested value to an adapter taken from the Moshi instance at
 * construction. fromJson records in a bit mask which keys appeared. If all three appeared, it
 * calls the primary constructor directly; otherwise it calls a cached reflective Kotlin
 * default-arguments constructor, so absent properties keep their declared defaults. toJson writes
 * all three names in a fixed order.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DspCreative_DreamBubbleJsonAdapter(moshi: Moshi) : JsonAdapter<DspCreative.DreamBubble>() {
  /**
   * The order of these names fixes the indices that selectName returns, and those indices are also
   * the mask bit numbers in fromJson, so reordering one means changing the other.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mraid", "vast", "options")

  private val nullableMraidAdapter: JsonAdapter<DspCreative.ManualNews.Mraid?> =
    moshi.adapter(DspCreative.ManualNews.Mraid::class.java, emptySet(), "mraid")

  private val nullableVastAdapter: JsonAdapter<DspCreative.ManualNews.Vast?> =
    moshi.adapter(DspCreative.ManualNews.Vast::class.java, emptySet(), "vast")

  private val nullableOptionsAdapter: JsonAdapter<DspCreative.DreamBubble.Options?> =
    moshi.adapter(DspCreative.DreamBubble.Options::class.java, emptySet(), "options")

  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<DspCreative.DreamBubble>? =
      null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("DspCreative.DreamBubble").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): DspCreative.DreamBubble {
    var mraid: DspCreative.ManualNews.Mraid? = null
    var vast: DspCreative.ManualNews.Vast? = null
    var options: DspCreative.DreamBubble.Options? = null
    // Starts with every bit set, and each recognized key clears its bit even when its value is
    // JSON null. An explicit null therefore replaces the default while an absent key keeps it, and
    // a repeated key just overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown names give -1, and their values are skipped without error.
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          mraid = nullableMraidAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          vast = nullableVastAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          options = nullableOptionsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
      }
    }
    reader.endObject()
    // All three properties present: call the primary constructor, otherwise let defaults apply
    if (mask0 == 0xfffffff8.toInt()) {
      return DspCreative.DreamBubble(
          mraid = mraid,
          vast = vast,
          options = options
      )
    } else {
      // Example: {"mraid":{...}} leaves mask0 = 0xfffffffe, which is not 0xfffffff8, so this
      // branch runs. The set bits 1 and 2 tell the Kotlin defaults constructor to use the declared
      // defaults for vast and options, and the trailing null fills the marker parameter.
      val localConstructor: java.lang.reflect.Constructor<DspCreative.DreamBubble> =
          this.constructorRef ?:
              DspCreative.DreamBubble::class.java.getDeclaredConstructor(
                  DspCreative.ManualNews.Mraid::class.java,
                  DspCreative.ManualNews.Vast::class.java,
                  DspCreative.DreamBubble.Options::class.java,
                  Int::class.javaPrimitiveType,
                  Util.DEFAULT_CONSTRUCTOR_MARKER
              ).also {
                  this.constructorRef = it
              }
      return localConstructor.newInstance(
          mraid,
          vast,
          options,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DspCreative.DreamBubble?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are passed to the nullable adapters, and whether the name is then dropped
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("mraid")
    nullableMraidAdapter.toJson(writer, value_.mraid)
    writer.name("vast")
    nullableVastAdapter.toJson(writer, value_.vast)
    writer.name("options")
    nullableOptionsAdapter.toJson(writer, value_.options)
    writer.endObject()
  }
}
