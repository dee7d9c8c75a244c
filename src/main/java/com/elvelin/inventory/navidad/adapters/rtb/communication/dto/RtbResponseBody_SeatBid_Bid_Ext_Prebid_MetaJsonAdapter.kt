/*
 * Reads and writes the Meta object of a bid's prebid extension as JSON with the single key
 * "adaptercode". fromJson matches each name against a prepared options table, skips unknown keys
 * and records in a bit mask which known keys appeared. When the key was seen, it builds the object
 * through the plain constructor; otherwise it uses the constructor that takes a default mask.
 * toJson writes the key back from adapterCode. The cached constructor is the only state kept
 * between calls.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Original analog is RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta
 */
public class RtbResponseBody_SeatBid_Bid_Ext_Prebid_MetaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta>() {
  /**
   * selectName returns index 0 for "adaptercode", which is the branch the when below handles.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adaptercode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "adapterCode")

  @Volatile
  private var constructorRef: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta>? = null

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta").append(
      ')')
  }

  override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta {
    var adapterCode: String? = null
    // All bits start set. Reading "adaptercode" clears bit 0, so a complete object leaves
    // 0x1.inv(), which is -2.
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
          // An explicit JSON null is rejected with an error that names both the property and the
          // JSON key.
          adapterCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adapterCode",
              "adaptercode", reader)
          mask0 = mask0 and 0x1.inv()
        }
      }
    }
    reader.endObject()
    // A mask of -2 means the key was present, so no default is needed and the ordinary constructor
    // applies.
    return if (mask0 == 0x1.inv()) {
      RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta(
        adapterCode = adapterCode!!
      )
    } else {
      // Without the key the mask stays -1 and is passed to the constructor that takes a mask and a
      // marker argument, so the class applies its own default. The reflective lookup is cached in
      // the volatile field, and two threads racing here only repeat the lookup.
      val localConstructor = constructorRef ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta::class.java.getDeclaredConstructor(
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
      localConstructor.newInstance(
          adapterCode,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta?) {
    // Only non-null values are accepted; callers that need null must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("adaptercode")
    stringAdapter.toJson(writer, value_.adapterCode)
    writer.endObject()
  }
}
