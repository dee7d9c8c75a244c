/*
 * Converts DspCreative.ManualNews.Vast to and from a JSON object whose single required string key,
 * video, holds the creative property. It follows the same path as the Mraid adapter with a
 * different key: unknown keys are skipped, a null video throws unexpectedNull, and a missing video
 * throws missingProperty.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DspCreative_ManualNews_VastJsonAdapter(moshi: Moshi) :
    JsonAdapter<DspCreative.ManualNews.Vast>() {
  /**
   * Only the name video is recognized, so any other key, such as vast, is skipped, and the read
   * then fails as missing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("video")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "creative")

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews.Vast").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): DspCreative.ManualNews.Vast = reader.run {
    var creative: String? = null
    beginObject()
    while (hasNext()) {
      when (selectName(this@DspCreative_ManualNews_VastJsonAdapter.options)) {
        -1 -> {
          skipName()
          skipValue()
        }
        0 -> creative = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("creative",
            "video", this)
      }
    }
    endObject()
    return DspCreative.ManualNews.Vast(
      creative = creative ?: throw Util.missingProperty("creative", "video", this)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews.Vast?): Unit = writer.run {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    // The written key matches the one fromJson reads, so toJson output can be read back.
    name("video")
    stringAdapter.toJson(this, value_.creative)
    endObject()
  }
}
