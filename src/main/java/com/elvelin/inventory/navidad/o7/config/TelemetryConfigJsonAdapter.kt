/*
 * Converts TelemetryConfig to and from a JSON object with the short keys "e", "eDFE", "tEIs", "pK"
 * and "pKI". fromJson reads each known key into a local through the matching delegate adapter,
 * clears one bit of mask0 per key and skips unknown names. If all five keys were seen it calls the
 * constructor directly. Otherwise it calls the reflective defaults constructor, which it looks up
 * once and caches in constructorRef for later calls. toJson writes all five keys in that same
 * order.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName")
internal class TelemetryConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TelemetryConfig>() {
  /**
   * The position of each name is the index selectName returns, so it must match the when branches
   * and the mask bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("e", "eDFE", "tEIs", "pK",
      "pKI")

  /**
   * One nullable String delegate serves endpoint, publicKey and publicKeyId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "endpoint")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "eventDataFieldEnabled")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "telemetryEventIds")

  /**
   * Volatile so a constructor cached by one thread is seen by others; two threads that race only
   * repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TelemetryConfig>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("TelemetryConfig").append(')') }

  override fun fromJson(reader: JsonReader): TelemetryConfig {
    var endpoint: String? = null
    var eventDataFieldEnabled: Boolean? = null
    var telemetryEventIds: List<String>? = null
    var publicKey: String? = null
    var publicKeyId: String? = null
    // Each bit cleared marks a property that was read from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice overwrites the earlier value, and its bit is already cleared.
      when (reader.selectName(options)) {
        0 -> {
          endpoint = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          eventDataFieldEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit JSON null here throws because the property is a non-null list, while a
          // missing key only leaves bit 2 set.
          telemetryEventIds = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telemetryEventIds", "tEIs", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          publicKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          publicKeyId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with its low five bits cleared; reading only "e" and "tEIs" leaves
    // 0xfffffffa, so the else path runs.
    if (mask0 == 0xffffffe0.toInt()) {
      // Every property was present, so the constructor can be called directly.
      return TelemetryConfig(
          endpoint = endpoint,
          eventDataFieldEnabled = eventDataFieldEnabled,
          telemetryEventIds = telemetryEventIds as List<String>,
          publicKey = publicKey,
          publicKeyId = publicKeyId
      )
    } else {
      // Let the synthetic defaults constructor fill in the missing properties.
      val localConstructor: Constructor<TelemetryConfig> = this.constructorRef ?:
          TelemetryConfig::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaObjectType, List::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Set bits in mask0 tell the defaults constructor which parameters to replace with their
      // declared defaults; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          endpoint,
          eventDataFieldEnabled,
          telemetryEventIds,
          publicKey,
          publicKeyId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TelemetryConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("e")
    nullableStringAdapter.toJson(writer, value_.endpoint)
    writer.name("eDFE")
    nullableBooleanAdapter.toJson(writer, value_.eventDataFieldEnabled)
    writer.name("tEIs")
    listOfStringAdapter.toJson(writer, value_.telemetryEventIds)
    writer.name("pK")
    nullableStringAdapter.toJson(writer, value_.publicKey)
    writer.name("pKI")
    nullableStringAdapter.toJson(writer, value_.publicKeyId)
    writer.endObject()
  }
}
