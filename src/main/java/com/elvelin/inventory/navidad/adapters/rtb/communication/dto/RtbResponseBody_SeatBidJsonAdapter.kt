package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid
 */
public class RtbResponseBody_SeatBidJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bid", "seat")

  private val listOfBidAdapter: JsonAdapter<List<RtbResponseBody.SeatBid.Bid>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RtbResponseBody.SeatBid.Bid::class.java), emptySet(), "bid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "seat")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid").append(')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid {
    var bid: List<RtbResponseBody.SeatBid.Bid>? = null
    var seat: String? = null
    // Bit 0 bid, bit 1 seat; a set bit means the key was absent from the JSON.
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
          bid = listOfBidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bid", "bid", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          seat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seat", "seat", reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0x3.inv()) {
      RtbResponseBody.SeatBid(
        bid = bid!!,
        seat = seat!!
      )
    } else {
      // Missing keys go through the synthetic constructor, which applies the defaults.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid::class.java.getDeclaredConstructor(
          List::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          bid,
          seat,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bid")
    listOfBidAdapter.toJson(writer, value_.bid)
    writer.name("seat")
    stringAdapter.toJson(writer, value_.seat)
    writer.endObject()
  }
}
