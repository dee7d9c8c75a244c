/*
 * Converts between JSON objects and RtbResponseBody values with Moshi, covering the keys "cur",
 * "ext", "id", "bidid" and "seatbid". Reading passes each known key through a typed adapter and
 * rejects JSON null for the three non-nullable ones. It tracks which keys appeared in a bit mask
 * that chooses between the direct constructor and a cached reflective default-argument
 * constructor. Writing emits the keys back in the same order.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RtbResponseBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "cur",
      "ext",
      "id",
      "bidid",
      "seatbid"
  )

  /**
   * Shared by "cur" and "id"; it is non-nullable, so a JSON null for either key throws through
   * Util.unexpectedNull instead of storing null, as the list adapter below does for "seatbid".
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "cur")

  private val nullableMutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java,
      String::class.java, Any::class.java), emptySet(), "ext")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "bidId")

  private val listOfSeatBidAdapter: JsonAdapter<List<RtbResponseBody.SeatBid>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RtbResponseBody.SeatBid::class.java), emptySet(), "seatBid")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody").append(')')
    }

  override fun fromJson(reader: JsonReader): RtbResponseBody {
    var cur: String? = null
    var ext: MutableMap<String, Any>? = null
    var id: String? = null
    var bidId: String? = null
    var seatBid: List<RtbResponseBody.SeatBid>? = null
    // Bits 0 to 4 follow the options order; a JSON null given for "ext" or "bidid" still clears
    // its bit.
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
          cur = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cur", "cur", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          ext = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          bidId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          seatBid = listOfSeatBidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seatBid",
              "seatbid", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
      }
    }
    reader.endObject()
    // Equality means all five keys were read, since 0xffffffe0 is -1 with bits 0 to 4 cleared; the
    // casts hold because the null checks above ran for cur, id and seatBid. A missing "ext", for
    // example, leaves mask0 at 0xffffffe2 and selects the reflective constructor.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with reflection default values are present.
      return RtbResponseBody(
          cur as String,
          ext,
          id as String,
          bidId,
          seatBid as List<RtbResponseBody.SeatBid>
      )
    } else {
      // The parameter types are the five constructor parameters in order plus the int mask and the
      // marker; the constructor is cached after the first lookup, and newInstance below applies
      // defaults for every bit still set.
      @Suppress("UNCHECKED_CAST")
      // Reflection default masks have some parameters unset.
      val localConstructor: Constructor<RtbResponseBody> = this.constructorRef ?:
          RtbResponseBody::class.java.getDeclaredConstructor(String::class.java,
          MutableMap::class.java, String::class.java, String::class.java,
          List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          cur,
          ext,
          id,
          bidId,
          seatBid,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all five keys in a fixed order with the same adapters used for reading, so the keys
   * written are exactly those fromJson recognises.
   */
  override fun toJson(writer: JsonWriter, value_: RtbResponseBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cur")
    stringAdapter.toJson(writer, value_.cur)
    writer.name("ext")
    nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.ext)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("bidid")
    nullableStringAdapter.toJson(writer, value_.bidId)
    writer.name("seatbid")
    listOfSeatBidAdapter.toJson(writer, value_.seatBid)
    writer.endObject()
  }
}
