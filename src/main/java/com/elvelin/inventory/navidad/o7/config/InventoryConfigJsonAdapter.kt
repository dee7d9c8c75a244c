/*
 * Reads and writes InventoryConfig as a JSON object with short keys, using one delegate adapter
 * per field type taken from the Moshi instance passed in. fromJson walks the object's names, keeps
 * each value in a local and records in a bit mask which fields appeared. When all ten appeared it
 * calls the constructor directly; otherwise it calls, through reflection, the constructor that
 * applies defaults. toJson writes the same ten keys that fromJson accepts, so its output reads
 * back.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.SkipInvalidElements
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.time.Duration

public class InventoryConfigJsonAdapter(moshi: Moshi) : JsonAdapter<InventoryConfig>() {
  /**
   * Holds the reflective defaults constructor, which is looked up on the first read that lacks a
   * field and then reused; volatile makes a stored value visible to other threads, and two threads
   * racing on the first lookup just each look it up.
   */
  @Volatile
  private var constructorRef: Constructor<InventoryConfig>? = null

  /**
   * Each key's position here is the index selectName returns, so it must match the branch numbers
   * in fromJson and the bit each branch clears: key 0 clears 0x1 and key 9 clears 0x200.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nAV", "aAV", "nFCRE", "tC",
      "rFIS", "rTIS", "v", "aIT", "aUs", "lastFetchedAt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "navidadVersion")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "nonFatalCrashReportingEnabled")

  private val nullableTelemetryConfigAdapter: JsonAdapter<TelemetryConfig?> =
      moshi.adapter<TelemetryConfig?>(TelemetryConfig::class.java, emptySet(), "telemetryConfig")

  /**
   * One Duration delegate serves both "rFIS" and "rTIS"; how a duration is encoded depends on the
   * adapters registered with the Moshi instance.
   */
  private val nullableDurationAdapter: JsonAdapter<Duration?> =
      moshi.adapter<Duration?>(Duration::class.java, emptySet(), "configRefreshInterval")

  private val adapterInitTypeAdapter: JsonAdapter<AdapterInitType> =
      moshi.adapter<AdapterInitType>(AdapterInitType::class.java, emptySet(), "adapterInitType")

  /**
   * Looked up with the SkipInvalidElements qualifier, so the adapter that the Moshi instance has
   * registered for that qualifier handles the "aUs" list.
   */
  private val listOfAdUnitAtSkipInvalidElementsAdapter: JsonAdapter<List<AdUnit>> =
      moshi.adapter<List<AdUnit>>(Types.newParameterizedType(List::class.java, AdUnit::class.java),
      setOf(SkipInvalidElements()), "serializedConfigAdUnits")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
      emptySet(), "lastFetchedAt")

  override fun toString(): String = "GeneratedJsonAdapter(InventoryConfig)"

  public override fun fromJson(reader: JsonReader): InventoryConfig {
    // Placeholder for a primitive: when "lastFetchedAt" is absent, bit 0x200 stays set and the
    // defaults constructor uses the class default instead of this 0.
    var lastFetchedAt: Long = 0L
    reader.beginObject()
    var adapterInitType: AdapterInitType? = null
    // One bit per field; a cleared bit marks a field that was read.
    var mask = -1
    var serializedConfigAdUnits: List<AdUnit>? = null
    var navidadVersion: String? = null
    var appVersion: String? = null
    var nonFatalCrashReportingEnabled: Boolean? = null
    var telemetryConfig: TelemetryConfig? = null
    var configRefreshInterval: Duration? = null
    var configRetryInterval: Duration? = null
    var variant: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still clears the bit, so the field becomes null and does not
          // take its default.
          navidadVersion = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          appVersion = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          nonFatalCrashReportingEnabled = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          telemetryConfig = nullableTelemetryConfigAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          configRefreshInterval = nullableDurationAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          configRetryInterval = nullableDurationAdapter.fromJson(reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          variant = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x40.inv()
        }
        7 -> {
          // Unlike the nullable fields, an explicit JSON null here throws and is not stored; "aUs"
          // and "lastFetchedAt" behave the same way.
          adapterInitType = adapterInitTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adapterInitType", "aIT", reader)
          mask = mask and 0x80.inv()
        }
        8 -> {
          serializedConfigAdUnits = listOfAdUnitAtSkipInvalidElementsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serializedConfigAdUnits", "aUs", reader)
          mask = mask and 0x100.inv()
        }
        9 -> {
          lastFetchedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastFetchedAt", "lastFetchedAt", reader)
          mask = mask and 0x200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field was present, so the primary constructor can be called directly.
    if (mask == 0xfffffc00.toInt()) {
      return InventoryConfig(
          navidadVersion = navidadVersion,
          variant = variant,
          appVersion = appVersion,
          nonFatalCrashReportingEnabled = nonFatalCrashReportingEnabled,
          telemetryConfig = telemetryConfig,
          configRefreshInterval = configRefreshInterval,
          configRetryInterval = configRetryInterval,
          adapterInitType = adapterInitType!!,
          serializedConfigAdUnits = serializedConfigAdUnits!!,
          lastFetchedAt = lastFetchedAt
      )
    }
    // Some fields were absent; the defaults constructor fills them in according to the mask.
    val localConstructor: Constructor<InventoryConfig> = this.constructorRef
        ?: InventoryConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Boolean::class.javaObjectType, TelemetryConfig::class.java, Duration::class.java,
            Duration::class.java, String::class.java, AdapterInitType::class.java, List::class.java,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Arguments follow the constructor's declared order, in which variant comes after the two
    // durations, then the mask and a null marker. For example, JSON missing only "v" leaves the
    // mask at 0xfffffc40, so variant takes its class default.
    return localConstructor.newInstance(
        navidadVersion,
        appVersion,
        nonFatalCrashReportingEnabled,
        telemetryConfig,
        configRefreshInterval,
        configRetryInterval,
        variant,
        adapterInitType,
        serializedConfigAdUnits,
        lastFetchedAt,
        mask,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: InventoryConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written even when its value is null; whether a null pair appears in the output
    // depends on the writer's serializeNulls setting.
    writer.name("nAV")
    nullableStringAdapter.toJson(writer, value_.navidadVersion)
    writer.name("aAV")
    nullableStringAdapter.toJson(writer, value_.appVersion)
    writer.name("nFCRE")
    nullableBooleanAdapter.toJson(writer, value_.nonFatalCrashReportingEnabled)
    writer.name("tC")
    nullableTelemetryConfigAdapter.toJson(writer, value_.telemetryConfig)
    writer.name("rFIS")
    nullableDurationAdapter.toJson(writer, value_.configRefreshInterval)
    writer.name("rTIS")
    nullableDurationAdapter.toJson(writer, value_.configRetryInterval)
    writer.name("v")
    nullableStringAdapter.toJson(writer, value_.variant)
    writer.name("aIT")
    adapterInitTypeAdapter.toJson(writer, value_.adapterInitType)
    writer.name("aUs")
    listOfAdUnitAtSkipInvalidElementsAdapter.toJson(writer, value_.serializedConfigAdUnits)
    writer.name("lastFetchedAt")
    longAdapter.toJson(writer, value_.lastFetchedAt)
    writer.endObject()
  }

}
