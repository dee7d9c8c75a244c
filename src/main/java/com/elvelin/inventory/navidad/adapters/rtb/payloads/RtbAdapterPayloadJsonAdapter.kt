/*
 * Converts RtbAdapterPayload to and from a JSON object with sixteen short keys, handing each
 * property's value to a Moshi adapter built once in the constructor. fromJson reads keys in any
 * order into local variables and records which keys appeared in a bitmask. It then calls the
 * primary constructor, or, when some key was missing, the Kotlin synthetic defaults constructor,
 * which is found by reflection and cached in constructorRef. toJson writes the same keys, so the
 * names in options and those written in toJson must stay in step for round trips.
 */
package com.elvelin.inventory.navidad.adapters.rtb.payloads

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestImpressionTypes
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RtbAdapterPayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbAdapterPayload>() {
  /**
   * selectName returns the index of the matched key in this list, and that index picks both the
   * branch in fromJson and the mask bit it clears; reordering or inserting keys here without
   * renumbering those branches routes values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "rSU", "vPs", "aRT",
      "bCs", "kvtT", "pT", "bR", "omE", "aDS", "cR", "cRD", "iTs", "rV", "dAB", "fPDE")

  /**
   * Adapters are shared across properties of the same type: this one reads and writes all five
   * Boolean properties, and the string adapter below serves four.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isTestMode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "serverUrl")

  /**
   * Serves both integer properties; because the requested type is the boxed Int, a JSON null reads
   * as null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "hbValidPeriodSeconds")

  private val nullableMapOfStringRtbBidderPayloadAdapter:
      JsonAdapter<Map<String, RtbBidderPayload>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      RtbBidderPayload::class.java), emptySet(), "bidders")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "priceThreshold")

  private val nullableRtbRequestAdapter: JsonAdapter<RtbRequest?> =
      moshi.adapter(RtbRequest::class.java, emptySet(), "openRtbRequest")

  private val nullableMapOfStringListOfIntAdapter: JsonAdapter<Map<String, List<Int>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, Int::class.javaObjectType)), emptySet(),
      "contentRating")

  private val nullableListOfRtbRequestImpressionTypesAdapter:
      JsonAdapter<List<RtbRequestImpressionTypes>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RtbRequestImpressionTypes::class.java), emptySet(), "requestImpressionTypes")

  @Volatile
  private var constructorRef: Constructor<RtbAdapterPayload>? = null

  /**
   * The capacity 39 is the exact length of the produced text,
   * GeneratedJsonAdapter(RtbAdapterPayload).
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("RtbAdapterPayload").append(')') }

  override fun fromJson(reader: JsonReader): RtbAdapterPayload {
    var isTestMode: Boolean? = null
    var serverUrl: String? = null
    var hbValidPeriodSeconds: Int? = null
    var adRequestTimeoutSeconds: Int? = null
    var bidders: Map<String, RtbBidderPayload>? = null
    var priceThreshold: Double? = null
    var priceTarget: String? = null
    var openRtbRequest: RtbRequest? = null
    var isOmEnabled: Boolean? = null
    var isDataSharingAllowed: Boolean? = null
    var contentRating: Map<String, List<Int>>? = null
    var contentRatingDefault: String? = null
    var requestImpressionTypes: List<RtbRequestImpressionTypes>? = null
    var rendererVersion: String? = null
    var disableAdaptiveBannerAdSize: Boolean? = null
    var firstPartyDataEnabled: Boolean? = null

    // Starts with all 32 bits set, and reading key i clears bit i, so a set bit among the low
    // sixteen marks a property that never appeared. A key present with a JSON null still clears
    // its bit, so an explicit null replaces the declared default while an absent key keeps it.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isTestMode = nullableBooleanAdapter.fromJson(reader)
          // Example: a body with only t and rSU clears bits 0 and 1, leaving mask 0xfffffffc. A
          // repeated key overwrites the earlier value, and its bit is already clear.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          serverUrl = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          hbValidPeriodSeconds = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          adRequestTimeoutSeconds = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          bidders = nullableMapOfStringRtbBidderPayloadAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          priceThreshold = nullableDoubleAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          priceTarget = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          openRtbRequest = nullableRtbRequestAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          isOmEnabled = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          isDataSharingAllowed = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          contentRating = nullableMapOfStringListOfIntAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          contentRatingDefault = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          requestImpressionTypes = nullableListOfRtbRequestImpressionTypesAdapter
              .fromJson(reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          rendererVersion = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          disableAdaptiveBannerAdSize = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
          firstPartyDataEnabled = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xffff7fff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed name and value together so the reader stays positioned at
          // the next member; no error is raised for them.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff0000 has bits 0 to 15 all cleared, which happens only when every one of the sixteen
    // keys appeared, so no defaults are needed and the ordinary constructor runs without
    // reflection.
    if (mask == 0xffff0000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RtbAdapterPayload(
          isTestMode = isTestMode,
          serverUrl = serverUrl,
          hbValidPeriodSeconds = hbValidPeriodSeconds,
          adRequestTimeoutSeconds = adRequestTimeoutSeconds,
          bidders = bidders,
          priceThreshold = priceThreshold,
          priceTarget = priceTarget,
          openRtbRequest = openRtbRequest,
          isOmEnabled = isOmEnabled,
          isDataSharingAllowed = isDataSharingAllowed,
          contentRating = contentRating,
          contentRatingDefault = contentRatingDefault,
          requestImpressionTypes = requestImpressionTypes,
          rendererVersion = rendererVersion,
          disableAdaptiveBannerAdSize = disableAdaptiveBannerAdSize,
          firstPartyDataEnabled = firstPartyDataEnabled
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (together with DefaultConstructorMarker)
      val localConstructor: Constructor<RtbAdapterPayload> = this.constructorRef ?:
          RtbAdapterPayload::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          Map::class.java, Double::class.javaObjectType, String::class.java,
          RtbRequest::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Map::class.java, String::class.java, List::class.java, String::class.java,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The synthetic constructor takes the sixteen values, then the mask, in which a set bit
      // makes Kotlin substitute that parameter's default in place of the passed value, then a null
      // marker. With mask 0xfffffffc from the earlier example, isTestMode and serverUrl come from
      // JSON and the other fourteen take their defaults. Exceptions thrown inside the constructor
      // arrive wrapped in InvocationTargetException.
      return localConstructor.newInstance(
          isTestMode, // 0
          serverUrl, // 1
          hbValidPeriodSeconds, // 2
          adRequestTimeoutSeconds, // 3
          bidders, // 4
          priceThreshold, // 5
          priceTarget, // 6
          openRtbRequest, // 7
          isOmEnabled, // 8
          isDataSharingAllowed, // 9
          contentRating, // 10
          contentRatingDefault, // 11
          requestImpressionTypes, // 12
          rendererVersion, // 13
          disableAdaptiveBannerAdSize, // 14
          firstPartyDataEnabled, // 15
          mask,  // 16
          null // 17
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RtbAdapterPayload?) {
    // A null payload is rejected rather than written as JSON null; callers that need null support
    // wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All sixteen names are passed to the writer; for properties holding null the delegate
    // adapters emit a null value, and the writer's serializeNulls setting decides whether that key
    // then appears in the output.
    writer.beginObject()
    writer.name("t")
    nullableBooleanAdapter.toJson(writer, value_.isTestMode)

    writer.name("rSU")
    nullableStringAdapter.toJson(writer, value_.serverUrl)

    writer.name("vPs")
    nullableIntAdapter.toJson(writer, value_.hbValidPeriodSeconds)

    writer.name("aRT")
    nullableIntAdapter.toJson(writer, value_.adRequestTimeoutSeconds)

    writer.name("bCs")
    nullableMapOfStringRtbBidderPayloadAdapter.toJson(writer, value_.bidders)

    writer.name("kvtT")
    nullableDoubleAdapter.toJson(writer, value_.priceThreshold)

    writer.name("pT")
    nullableStringAdapter.toJson(writer, value_.priceTarget)

    writer.name("bR")
    nullableRtbRequestAdapter.toJson(writer, value_.openRtbRequest)

    writer.name("omE")
    nullableBooleanAdapter.toJson(writer, value_.isOmEnabled)

    writer.name("aDS")
    nullableBooleanAdapter.toJson(writer, value_.isDataSharingAllowed)

    writer.name("cR")
    nullableMapOfStringListOfIntAdapter.toJson(writer, value_.contentRating)

    writer.name("cRD")
    nullableStringAdapter.toJson(writer, value_.contentRatingDefault)

    writer.name("iTs")
    nullableListOfRtbRequestImpressionTypesAdapter.toJson(writer, value_.requestImpressionTypes)

    writer.name("rV")
    nullableStringAdapter.toJson(writer, value_.rendererVersion)

    writer.name("dAB")
    nullableBooleanAdapter.toJson(writer, value_.disableAdaptiveBannerAdSize)

    writer.name("fPDE")
    nullableBooleanAdapter.toJson(writer, value_.firstPartyDataEnabled)

    writer.endObject()
  }
}
