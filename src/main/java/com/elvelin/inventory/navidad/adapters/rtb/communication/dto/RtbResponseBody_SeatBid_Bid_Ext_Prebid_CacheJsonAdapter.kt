/*
 * Converts the Prebid cache block between JSON and its Kotlin model, with nested bids handled by
 * their own adapter and key and url by a string adapter. fromJson marks which of its three keys
 * appeared in a bit mask. If all three appeared, it builds the model directly; otherwise it uses a
 * cached constructor that applies defaults. toJson writes all three keys back under the same
 * names.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache
 */
public class RtbResponseBody_SeatBid_Bid_Ext_Prebid_CacheJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bids", "key", "url")

  /**
   * Every field here is nullable, so no key is required and JSON null never throws.
   */
  private val nullableBidsAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids?> =
      moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids::class.java, emptySet(),
      "bids")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache>? = null

  /**
   * Used for both key and url.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache").append(
      ')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache {
    var bids: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids? = null
    var key: String? = null
    var url: String? = null
    // Bits 0x1, 0x2 and 0x4 stand for bids, key and url; each is cleared when its key is read,
    // even if the value is null.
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
          bids = nullableBidsAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
      }
    }
    reader.endObject()
    // Only all three keys present yields 0x7.inv(); a missing key keeps its bit set and goes to
    // the defaults constructor.
    return if (mask0 == 0x7.inv()) {
      RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache(
        bids = bids,
        key = key,
        url = url
      )
    } else {
      // Example: JSON with only "url" leaves bits 0x1 and 0x2 set, so bids and key take their
      // declared defaults while url keeps the parsed value. The lookup result is stored for later
      // reads.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache::class.java.getDeclaredConstructor(
          RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          bids,
          key,
          url,
          mask0,
          null
      )
    }
  }

  /**
   * A null model throws NullPointerException; null fields are passed to the writer, which decides
   * by its serializeNulls setting whether to emit them.
   */
  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bids")
    nullableBidsAdapter.toJson(writer, value_.bids)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
