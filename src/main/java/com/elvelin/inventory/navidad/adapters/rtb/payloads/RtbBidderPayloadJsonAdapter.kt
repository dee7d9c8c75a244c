/*
 * Converts RtbBidderPayload to and from a JSON object with the keys nI, rPAAIs and iRC, using the
 * same scheme as RtbAdapterPayloadJsonAdapter. Each key that is present clears a bit in a mask,
 * and a missing key sends construction through the synthetic defaults constructor, which is found
 * by reflection and then cached. The iRC map is read with a Map<String, Any> adapter, so its
 * nested values are the generic types Moshi's object adapter returns, with JSON numbers as Double.
 */
package com.elvelin.inventory.navidad.adapters.rtb.payloads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RtbBidderPayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbBidderPayload>() {
  /**
   * Indexes 0, 1 and 2 here select the matching branch and mask bit in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nI", "rPAAIs", "iRC")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "networkId")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "rendererIds")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "interstitialRenderingControlMap")

  @Volatile
  private var constructorRef: Constructor<RtbBidderPayload>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RtbBidderPayload").append(')') }

  override fun fromJson(reader: JsonReader): RtbBidderPayload {
    var networkId: String? = null
    var rendererIds: List<String>? = null
    var interstitialRenderingControlMap: Map<String, Any>? = null

    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          networkId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          rendererIds = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          interstitialRenderingControlMap = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is 0xfffffff8, the mask with bits 0 to 2 cleared, reached only when all three keys were
    // read. Example: a body holding only nI leaves mask -2, so rendererIds and
    // interstitialRenderingControlMap take their defaults. Because every default in
    // RtbBidderPayload is null, both branches yield the same values and differ only in whether
    // reflection is used.
    if (mask == -8) {
      // All parameters with defaults are set, invoke the constructor directly
      return RtbBidderPayload(
          networkId = networkId,
          rendererIds = rendererIds,
          interstitialRenderingControlMap = interstitialRenderingControlMap
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (together with DefaultConstructorMarker)
      val localConstructor: Constructor<RtbBidderPayload> = this.constructorRef ?:
          RtbBidderPayload::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments are the three values, then the mask whose set bits select defaults, then a
      // null marker.
      return localConstructor.newInstance(
          networkId,
          rendererIds,
          interstitialRenderingControlMap,
          mask,
          null
      )
    }
  }

  /**
   * A null value_ is rejected; the writer's serializeNulls setting decides whether null properties
   * appear in the output.
   */
  override fun toJson(writer: JsonWriter, value_: RtbBidderPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nI")
    nullableStringAdapter.toJson(writer, value_.networkId)

    writer.name("rPAAIs")
    nullableListOfStringAdapter.toJson(writer, value_.rendererIds)

    writer.name("iRC")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.interstitialRenderingControlMap)

    writer.endObject()
  }
}
