/*
 * Reads and writes DisplayObstructionData as a JSON object with the required keys "r" and "t".
 * Reading accepts the keys in any order and skips unknown ones. It fails on an explicit null or a
 * missing key, naming both the property and its JSON key in the error.
 */
package com.elvelin.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DisplayObstructionDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisplayObstructionData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("r", "t")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rectangle")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "transparent")

  /**
   * The locals start as null, so a null after the loop means the key never appeared; nulls written
   * in the JSON are caught inside the loop instead.
   */
  override fun fromJson(reader: JsonReader): DisplayObstructionData {
    var rectangle: String? = null
    var transparent: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          rectangle = stringAdapter.fromJson(reader)
          if (rectangle == null) {
            throw Util.unexpectedNull("rectangle", "r", reader)
          }
        }
        1 -> {
          transparent = booleanAdapter.fromJson(reader)
          if (transparent == null) {
            throw Util.unexpectedNull("transparent", "t", reader)
          }
        }
      }
    }
    reader.endObject()
    // A missing key throws only here, after endObject, so {"r":"a"} fails on "t" once the whole
    // object has been consumed.
    return DisplayObstructionData(
        rectangle = rectangle ?: throw Util.missingProperty("rectangle", "r", reader),
        transparent = transparent ?: throw Util.missingProperty("transparent", "t", reader)
    )
  }

  /**
   * Both keys are always written, "r" first, and a null value throws instead of being written.
   */
  override fun toJson(writer: JsonWriter, value_: DisplayObstructionData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("r")
    stringAdapter.toJson(writer, value_.rectangle)
    writer.name("t")
    booleanAdapter.toJson(writer, value_.transparent)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("DisplayObstructionData").append(')')
  }
}
