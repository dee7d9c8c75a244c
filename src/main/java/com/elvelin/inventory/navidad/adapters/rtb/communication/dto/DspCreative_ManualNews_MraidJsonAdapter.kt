/*
 * Converts DspCreative.ManualNews.Mraid to and from a JSON object whose single required string
 * key, html, holds the creative property. Reading is scoped to the reader with run: unknown keys
 * are skipped, a null html fails with unexpectedNull, and an absent one fails with
 * missingProperty. Writing emits only the html key.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DspCreative_ManualNews_MraidJsonAdapter(moshi: Moshi) :
    JsonAdapter<DspCreative.ManualNews.Mraid>() {
  private val options: JsonReader.Options = JsonReader.Options.of("html")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "creative")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews.Mraid").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): DspCreative.ManualNews.Mraid = reader.run {
    var creative: String? = null
    beginObject()
    while (hasNext()) {
      when (selectName(this@DspCreative_ManualNews_MraidJsonAdapter.options)) {
        -1 -> {
          skipName()
          skipValue()
        }
        // If html appears twice, the later value replaces the earlier one.
        0 -> creative = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("creative",
            "html", this)
      }
    }
    endObject()
    return DspCreative.ManualNews.Mraid(
      creative = creative ?: throw Util.missingProperty("creative", "html", this)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews.Mraid?): Unit = writer.run {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    name("html")
    // The creative is written as a plain string under html, the same key fromJson reads, so the
    // output reads back to an equal creative.
    stringAdapter.toJson(this, value_.creative)
    endObject()
  }
}
