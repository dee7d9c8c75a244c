/*
 * Reads and writes the Video object of a bid's prebid extension: an integer "duration" and an
 * optional string "primary_category". fromJson matches keys through the options table, skips
 * unknown ones and clears one mask bit for each known key it sees. When both keys appear, it calls
 * the primary constructor directly. Otherwise it passes the mask to the defaults constructor,
 * which is looked up once by reflection and cached in constructorRef. toJson writes both keys in
 * the same order they are read.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video
 */
public class RtbResponseBody_SeatBid_Bid_Ext_Prebid_VideoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video>() {
  /**
   * selectName returns 0 for "duration" and 1 for "primary_category", and the when branches below
   * rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("duration", "primary_category")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "duration")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "primaryCategory")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video>? = null

  override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video").append(
      ')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video {
    var duration: Int? = null
    var primaryCategory: String? = null
    // Bit 0 duration, bit 1 primaryCategory; a set bit means the key was absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is an error for duration because the property is a non-null Int, while a
          // null category is accepted as is.
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          primaryCategory = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    // 0x3.inv() is -4, which means both bits are cleared. If only "duration" is present the mask
    // is -2, and if only "primary_category" is present it is -3; both cases take the else branch.
    return if (mask0 == 0x3.inv()) {
      RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video(
        duration = duration!!,
        primaryCategory = primaryCategory
      )
    } else {
      // The parameter types must follow the constructor's shape: the property values, then an int
      // mask, then the marker.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          duration ?: 0,
          primaryCategory,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video?) {
    // Only non-null values are written; nullSafe() is needed for nullable ones.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.name("primary_category")
    nullableStringAdapter.toJson(writer, value_.primaryCategory)
    writer.endObject()
  }
}
