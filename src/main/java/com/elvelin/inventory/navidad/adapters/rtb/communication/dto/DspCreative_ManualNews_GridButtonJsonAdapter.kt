/*
 * Reads and writes DspCreative.ManualNews.GridButton as a JSON object with one required string
 * key, url, stored in imageUrl. fromJson runs inside reader.run, so the bare calls act on the
 * reader. It builds the object directly because there is no optional property, and toJson likewise
 * runs on the writer.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DspCreative_ManualNews_GridButtonJsonAdapter(moshi: Moshi) :
    JsonAdapter<DspCreative.ManualNews.GridButton>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "imageUrl")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews.GridButton").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): DspCreative.ManualNews.GridButton = reader.run {
    var imageUrl: String? = null
    beginObject()
    while (hasNext()) {
      // The qualified this is needed because inside run a plain this is the reader, not the
      // adapter that holds options.
      when (selectName(this@DspCreative_ManualNews_GridButtonJsonAdapter.options)) {
        -1 -> {
          skipName()
          skipValue()
        }
        // A JSON null throws unexpectedNull, while a missing url is caught after the loop by
        // missingProperty.
        0 -> imageUrl = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("imageUrl", "url",
            this)
      }
    }
    endObject()
    return DspCreative.ManualNews.GridButton(
      imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "url", this)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews.GridButton?): Unit =
      writer.run {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    name("url")
    stringAdapter.toJson(this, value_.imageUrl)
    endObject()
  }
}
