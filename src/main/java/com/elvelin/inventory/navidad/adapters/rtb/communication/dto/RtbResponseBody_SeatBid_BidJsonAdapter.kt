package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid
 */
public class RtbResponseBody_SeatBid_BidJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid>() {
  /**
   * The index of each name is both its when branch and its bit in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adm", "adomain", "crid", "cid",
      "exp", "ext", "h", "id", "impid", "iurl", "nurl", "price", "priceSlot", "w", "api")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "adm")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "aDomain")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "expDuration")

  private val nullableExtAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext?> =
      moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext::class.java, emptySet(), "ext")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "price")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid.Bid>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid").append(')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid {
    var adm: String? = null
    var aDomain: List<String>? = null
    var crId: String? = null
    var cId: String? = null
    var expDuration: Int? = null
    var ext: RtbResponseBody.SeatBid.Bid.Ext? = null
    var height: Int? = 0
    var id: String? = null
    var impId: String? = null
    var iUrl: String? = null
    var nUrl: String? = null
    var price: Double? = 0.0
    var priceSlot: String? = null
    var width: Int? = 0
    var api: Int? = 0
    // Bit 0 adm up to bit 14 api, in option order; a set bit means the key was absent.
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
          adm = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          aDomain = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("aDomain",
              "adomain", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          crId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          cId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          expDuration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          ext = nullableExtAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "h", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          impId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("impId", "impid",
              reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          iUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          nUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
              reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          priceSlot = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "w", reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          api = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("api", "api", reader)
          mask0 = mask0 and 0x4000.inv()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0x7fff.inv()) {
      RtbResponseBody.SeatBid.Bid(
        adm = adm,
        aDomain = aDomain!!,
        crId = crId,
        cId = cId,
        expDuration = expDuration,
        ext = ext,
        height = height!!,
        id = id!!,
        impId = impId!!,
        iUrl = iUrl,
        nUrl = nUrl,
        price = price!!,
        priceSlot = priceSlot,
        width = width!!,
        api = api!!
      )
    } else {
      // Missing keys go through the synthetic constructor, which applies the defaults.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid::class.java.getDeclaredConstructor(
          String::class.java,
          List::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaObjectType,
          RtbResponseBody.SeatBid.Bid.Ext::class.java,
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Double::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          adm,
          aDomain,
          crId,
          cId,
          expDuration,
          ext,
          height,
          id,
          impId,
          iUrl,
          nUrl,
          price,
          priceSlot,
          width,
          api,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("adm")
    nullableStringAdapter.toJson(writer, value_.adm)
    writer.name("adomain")
    listOfStringAdapter.toJson(writer, value_.aDomain)
    writer.name("crid")
    nullableStringAdapter.toJson(writer, value_.crId)
    writer.name("cid")
    nullableStringAdapter.toJson(writer, value_.cId)
    writer.name("exp")
    nullableIntAdapter.toJson(writer, value_.expDuration)
    writer.name("ext")
    nullableExtAdapter.toJson(writer, value_.ext)
    writer.name("h")
    intAdapter.toJson(writer, value_.height)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("impid")
    stringAdapter.toJson(writer, value_.impId)
    writer.name("iurl")
    nullableStringAdapter.toJson(writer, value_.iUrl)
    writer.name("nurl")
    nullableStringAdapter.toJson(writer, value_.nUrl)
    writer.name("price")
    doubleAdapter.toJson(writer, value_.price)
    writer.name("priceSlot")
    nullableStringAdapter.toJson(writer, value_.priceSlot)
    writer.name("w")
    intAdapter.toJson(writer, value_.width)
    writer.name("api")
    intAdapter.toJson(writer, value_.api)
    writer.endObject()
  }
}
