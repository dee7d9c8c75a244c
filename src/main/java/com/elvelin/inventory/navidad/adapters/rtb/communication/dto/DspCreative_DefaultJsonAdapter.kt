/*
 * Converts DspCreative.Default to and from a JSON object with a single html key. Reading matches
 * names against a prebuilt Options table, keeps the html value and skips all other keys. Writing
 * emits only html.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

class DspCreative_DefaultJsonAdapter(moshi: Moshi) : JsonAdapter<DspCreative.Default>() {
  @Volatile private var constructorRef: Constructor<DspCreative.Default>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("html")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "creative")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DspCreative.Default").append(')')
  }

  override fun fromJson(reader: JsonReader): DspCreative.Default {
    var creative: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for html and -1 for any name not in options.
      when (reader.selectName(options)) {
        // If html appears twice, the last value wins, and a JSON null leaves creative null.
        0 -> creative = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // overrideType is never read from JSON, so it keeps its null default and type resolves to
    // MRAID.
    return DspCreative.Default(
      creative = creative,
    )
  }

  override fun toJson(writer: JsonWriter, value: DspCreative.Default?) {
    if (value == null) {
      // Null values are rejected here; wrap the adapter with nullSafe() to write them.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("html")
    // overrideType is not written, so a write-then-read round trip loses it.
    nullableStringAdapter.toJson(writer, value.creative)
    writer.endObject()
  }
}
