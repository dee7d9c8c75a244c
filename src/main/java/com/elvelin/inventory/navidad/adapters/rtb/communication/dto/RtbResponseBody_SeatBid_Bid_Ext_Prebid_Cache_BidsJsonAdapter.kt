/*
 * Converts the cached-bid reference inside the Prebid cache block between JSON and its Kotlin
 * model, whose cacheId and url are both nullable strings. fromJson skips unknown keys and records
 * the keys it reads in a two-bit mask. If both were read, it calls the plain constructor; if not,
 * it calls a cached constructor that applies defaults.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids
 */
public class RtbResponseBody_SeatBid_Bid_Ext_Prebid_Cache_BidsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cacheId", "url")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids>? = null

  /**
   * Shared by cacheId and url; the label argument only names the first.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cacheId")

  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids").
      append(')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids {
    var cacheId: String? = null
    var url: String? = null
    // Bit 0x1 tracks cacheId and 0x2 tracks url; reading a key clears its bit whatever the value.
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
          cacheId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    // Both keys read gives exactly 0x3.inv(), the only case that skips reflection.
    return if (mask0 == 0x3.inv()) {
      RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids(
        cacheId = cacheId,
        url = url
      )
    } else {
      // Example: an empty object leaves both bits set, mask0 stays -1, and both fields take their
      // declared defaults; the found constructor is kept in constructorRef.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          cacheId,
          url,
          mask0,
          null
      )
    }
  }

  /**
   * A null model throws NullPointerException; both keys are always written, and null values depend
   * on the writer's serializeNulls setting.
   */
  override
      fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cacheId")
    nullableStringAdapter.toJson(writer, value_.cacheId)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
