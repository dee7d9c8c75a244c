/*
 * Converts BannerFormat to and from a JSON object keyed w and h. It reads both fields into
 * nullable locals so that absent and null values can be told apart before the object is built.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BannerFormatJsonAdapter(moshi: Moshi) : JsonAdapter<BannerFormat>() {
  private val options: JsonReader.Options = JsonReader.Options.of("w", "h")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("BannerFormat").append(')') }

  override fun fromJson(reader: JsonReader): BannerFormat {
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the name in options, so 0 means w and 1 means h; -1 is any
      // other key, and both its name and its value are skipped.
      when (reader.selectName(options)) {
        // An explicit JSON null for w fails here at once, while a key that never appears is only
        // caught after the loop by missingProperty.
        0 -> width = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("width", "w", reader)
        1 -> height = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("height", "h", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BannerFormat(
        width = width ?: throw Util.missingProperty("width", "w", reader),
        height = height ?: throw Util.missingProperty("height", "h", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BannerFormat?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("w")
    intAdapter.toJson(writer, value_.width)
    writer.name("h")
    intAdapter.toJson(writer, value_.height)
    writer.endObject()
  }
}
