/*
 * Converts FailureEventPayload to and from its short-keyed JSON object, using one Moshi adapter
 * per field type. fromJson reads keys in any order into nullable locals. It throws on a null for a
 * non-null field, or on a missing field that has no default, and it records in a bit mask which
 * defaulted fields it saw. If every defaulted field was present it calls the primary constructor;
 * otherwise it passes the mask to Kotlin's synthetic defaults constructor, which it finds by
 * reflection once and then caches. toJson writes all eleven keys in declaration order.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FailureEventPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<FailureEventPayload>() {
  /**
   * The order of the keys fixes the indexes that selectName returns, so the branches of the when
   * in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("eI", "sN", "aK", "sV", "aId",
      "aV", "uI", "cCF", "pPI", "fR", "d")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "sequenceNumber")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "countryCode")

  private val failReasonAdapter: JsonAdapter<FailReason> = moshi.adapter(FailReason::class.java,
      emptySet(), "failReason")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "data")

  /**
   * The constructor is cached after the first reflective lookup, so later decodes skip
   * getDeclaredConstructor; concurrent first calls may each look it up and store the same
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<FailureEventPayload>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("FailureEventPayload").append(')') }

  override fun fromJson(reader: JsonReader): FailureEventPayload {
    var eventId: String? = null
    var sequenceNumber: Long? = null
    var appKey: String? = null
    var sdkVersion: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var userId: String? = null
    var countryCode: String? = null
    var publisherProvidedId: String? = null
    var failReason: FailReason? = null
    var data: Map<String, String?>? = null
    // Every bit starts set. A bit is cleared when the constructor parameter at that position is
    // read: 0 for eventId, 7 for countryCode, 8 for publisherProvidedId, 9 for failReason and 10
    // for data. A bit left set tells the synthetic constructor to apply that parameter's default.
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
          eventId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventId", "eI",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // Fields without defaults leave the mask alone; if one is absent, missingProperty reports
        // it after the loop.
        1 -> sequenceNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "sequenceNumber", "sN", reader)
        2 -> appKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appKey", "aK",
            reader)
        3 -> sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion",
            "sV", reader)
        4 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "aId",
            reader)
        5 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
            "aV", reader)
        6 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "uI",
            reader)
        7 -> {
          // A JSON null is kept as null and still clears the bit, so an explicit null counts as
          // present.
          countryCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          publisherProvidedId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          failReason = failReasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("failReason",
              "fR", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // An explicit null map is accepted and clears the bit just as a present map does.
          data = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff87e is -1 with bits 0, 7, 8, 9 and 10 cleared, meaning all five defaulted fields
    // appeared. For example, a body missing only fR leaves bit 9 set and gives 0xfffffa7e, so
    // decoding takes the reflective branch and failReason falls back to BAD_REQUEST. The !! on
    // eventId and failReason hold because their bits are cleared only after a non-null read.
    if (mask0 == 0xfffff87e.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FailureEventPayload(
        eventId = eventId!!,
        sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN",
            reader),
        appKey = appKey ?: throw Util.missingProperty("appKey", "aK", reader),
        sdkVersion = sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
        appId = appId ?: throw Util.missingProperty("appId", "aId", reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
        userId = userId ?: throw Util.missingProperty("userId", "uI", reader),
        countryCode = countryCode,
        publisherProvidedId = publisherProvidedId,
        failReason = failReason!!,
        data = data
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (no defaults array allocation)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          FailureEventPayload::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          FailReason::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask and null marker are the extra arguments of the synthetic constructor.
      // Set mask bits make it substitute defaults for the matching null arguments, while the
      // required fields are still checked here before the call.
      return localConstructor.newInstance(
        eventId,
        sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
        appKey ?: throw Util.missingProperty("appKey", "aK", reader),
        sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
        appId ?: throw Util.missingProperty("appId", "aId", reader),
        appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
        userId ?: throw Util.missingProperty("userId", "uI", reader),
        countryCode,
        publisherProvidedId,
        failReason,
        data,
        mask0,
        null
      )
    }
  }

  /**
   * Nullable fields go to their nullable adapters unchanged, so null optional values reach the
   * writer as nulls instead of being dropped here; only a null payload is rejected.
   */
  override fun toJson(writer: JsonWriter, value_: FailureEventPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("eI")
    stringAdapter.toJson(writer, value_.eventId)
    writer.name("sN")
    longAdapter.toJson(writer, value_.sequenceNumber)
    writer.name("aK")
    stringAdapter.toJson(writer, value_.appKey)
    writer.name("sV")
    stringAdapter.toJson(writer, value_.sdkVersion)
    writer.name("aId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("aV")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("uI")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("cCF")
    nullableStringAdapter.toJson(writer, value_.countryCode)
    writer.name("pPI")
    nullableStringAdapter.toJson(writer, value_.publisherProvidedId)
    writer.name("fR")
    failReasonAdapter.toJson(writer, value_.failReason)
    writer.name("d")
    nullableMapOfStringStringAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
