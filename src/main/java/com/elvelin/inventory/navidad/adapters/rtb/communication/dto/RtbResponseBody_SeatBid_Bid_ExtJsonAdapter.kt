package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid.Ext
 */
public class RtbResponseBody_SeatBid_Bid_ExtJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext>() {
  /**
   * The index of each name is both its when branch and its bit in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bidid", "bidtype", "dspid",
      "origbidcpm", "origbidcur", "prebid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "bidId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "bidType")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "origBidCPM")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "origBidCur")

  private val nullablePrebidAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid?> =
      moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java, emptySet(), "prebid")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid.Bid.Ext>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid.Ext").append(')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext {
    var bidId: String? = null
    var bidType: Int? = 0
    var dspId: Int? = 0
    var origBidCPM: Double? = null
    var origBidCur: String? = null
    var prebid: RtbResponseBody.SeatBid.Bid.Ext.Prebid? = null
    // Bit 0 bidId up to bit 5 prebid, in option order; a set bit means the key was absent.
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
          bidId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          bidType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bidType", "bidtype",
              reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          dspId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dspId", "dspid", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          origBidCPM = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          origBidCur = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("origBidCur",
              "origbidcur", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          prebid = nullablePrebidAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0x3f.inv()) {
      RtbResponseBody.SeatBid.Bid.Ext(
        bidId = bidId,
        bidType = bidType!!,
        dspId = dspId!!,
        origBidCPM = origBidCPM,
        origBidCur = origBidCur!!,
        prebid = prebid
      )
    } else {
      // Missing keys go through the synthetic constructor, which applies the defaults.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid.Ext::class.java.getDeclaredConstructor(
          String::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Double::class.javaObjectType,
          String::class.java,
          RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          bidId,
          bidType,
          dspId,
          origBidCPM,
          origBidCur,
          prebid,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid.Ext?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bidid")
    nullableStringAdapter.toJson(writer, value_.bidId)
    writer.name("bidtype")
    intAdapter.toJson(writer, value_.bidType)
    writer.name("dspid")
    intAdapter.toJson(writer, value_.dspId)
    writer.name("origbidcpm")
    nullableDoubleAdapter.toJson(writer, value_.origBidCPM)
    writer.name("origbidcur")
    stringAdapter.toJson(writer, value_.origBidCur)
    writer.name("prebid")
    nullablePrebidAdapter.toJson(writer, value_.prebid)
    writer.endObject()
  }
}
