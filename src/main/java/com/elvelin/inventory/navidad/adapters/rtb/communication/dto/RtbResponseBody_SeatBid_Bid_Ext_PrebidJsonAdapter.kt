/*
 * Converts the Prebid extension of a bid between JSON and its Kotlin model through Moshi, with
 * each nested value handled by an adapter fetched once from the Moshi instance in the constructor.
 * fromJson reads the object key by key and records in a bit mask which of the eight known keys
 * appeared. If all of them appeared, it calls the plain constructor; otherwise it uses a cached
 * reflective constructor that fills defaults. toJson writes the same eight keys under the same
 * JSON names.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid.Ext.Prebid
 */
public class RtbResponseBody_SeatBid_Bid_Ext_PrebidJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid>() {
  /**
   * Key order sets the indices selectName returns, which the when branches and mask bits in
   * fromJson follow, so reordering needs both renumbered. The last two JSON names feed
   * notificationUrls and auctionData.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cache", "impressions", "meta",
      "targeting", "type", "video", "client_load_trackers", "aD")

  private val cacheAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache> =
      moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache::class.java, emptySet(), "cache")

  /**
   * Shared by impressions and client_load_trackers, both List<String>?; the last argument only
   * labels error messages.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "impressions")

  private val metaAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta> =
      moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta::class.java, emptySet(), "meta")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "targeting")

  private val bidTypeAdapter: JsonAdapter<BidType> = moshi.adapter(BidType::class.java, emptySet(),
      "type")

  private val videoAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video> =
      moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video::class.java, emptySet(), "video")

  @Volatile
  private var constructorRef:
      Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid>? = null

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "auctionData")

  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid.Ext.Prebid").append(')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid {
    var cache: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache? = null
    var impressions: List<String>? = null
    var meta: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta? = null
    var targeting: Map<String, Any>? = null
    var type: BidType? = null
    var video: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video? = null
    var notificationUrls: List<String>? = null
    var auctionData: String? = null
    // All bits start set; each known key read clears its own bit, from cache 0x1 up to auctionData
    // 0x80, so a bit still set means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Required field: an explicit JSON null throws a JsonDataException naming the key and path
        // instead of being stored.
        0 -> {
          cache = cacheAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cache", "cache",
              reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // Nullable field: JSON null is accepted and still clears the bit, so an explicit null is
          // kept rather than replaced by a default.
          impressions = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          meta = metaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          targeting = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          type = bidTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          video = videoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("video", "video",
              reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          notificationUrls = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          auctionData = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
      }
    }
    reader.endObject()
    // mask0 equals 0xff.inv() only when all eight keys were read, and each required branch either
    // stored a non-null value or threw, so the !! below cannot fail.
    return if (mask0 == 0xff.inv()) {
      RtbResponseBody.SeatBid.Bid.Ext.Prebid(
        cache = cache!!,
        impressions = impressions,
        meta = meta!!,
        targeting = targeting,
        type = type!!,
        video = video!!,
        notificationUrls = notificationUrls,
        auctionData = auctionData
      )
    } else {
      // Reached when any key is missing; the trailing Int and marker parameters select the Kotlin
      // constructor that uses a parameter's default wherever its mask bit is set. Example: with
      // only cache, meta, type and video present, bits 0x2, 0x8, 0x40 and 0x80 stay set, so
      // impressions, targeting, notificationUrls and auctionData take defaults.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java.getDeclaredConstructor(
          RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache::class.java,
          List::class.java,
          RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta::class.java,
          Map::class.java,
          BidType::class.java,
          RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video::class.java,
          List::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          cache,
          impressions,
          meta,
          targeting,
          type,
          video,
          notificationUrls,
          auctionData,
          mask0,
          null
      )
    }
  }

  /**
   * A null model throws NullPointerException, so nullable use needs nullSafe(). All eight keys are
   * written in fixed order, and whether null values appear depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid.Ext.Prebid?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cache")
    cacheAdapter.toJson(writer, value_.cache)
    writer.name("impressions")
    nullableListOfStringAdapter.toJson(writer, value_.impressions)
    writer.name("meta")
    metaAdapter.toJson(writer, value_.meta)
    writer.name("targeting")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.targeting)
    writer.name("type")
    bidTypeAdapter.toJson(writer, value_.type)
    writer.name("video")
    videoAdapter.toJson(writer, value_.video)
    writer.name("client_load_trackers")
    nullableListOfStringAdapter.toJson(writer, value_.notificationUrls)
    writer.name("aD")
    nullableStringAdapter.toJson(writer, value_.auctionData)
    writer.endObject()
  }
}
