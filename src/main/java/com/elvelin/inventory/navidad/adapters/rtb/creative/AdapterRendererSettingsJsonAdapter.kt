/*
 * Moshi adapter that reads and writes AdapterRendererSettings using its four short JSON keys.
 * fromJson accepts keys in any order and clears one bit in a mask for each key it sees. When all
 * four keys are present it calls the constructor directly. Otherwise it uses a cached reflective
 * defaults constructor that fills in the Kotlin default for each missing key. toJson always writes
 * all four names, and the two nullable fields pass null to their adapters.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

import kotlin.time.Duration

public class AdapterRendererSettingsJsonAdapter(moshi: Moshi) :
  JsonAdapter<AdapterRendererSettings>() {
  /**
   * Each name's index is the branch number returned by selectName in fromJson, so reordering these
   * names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sCBA", "uSO", "sVDE", "iSA")

  private val nullableDurationAdapter: JsonAdapter<Duration?> =
      moshi.adapter(Duration::class.java, emptySet(), "showCloseButtonAfter")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "useInlineInstall")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isIgnoreSafeArea")

  @Volatile
  private var constructorRef: Constructor<AdapterRendererSettings>? = null

  override fun toString(): kotlin.String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AdapterRendererSettings").append(')') }

  override fun fromJson(reader: JsonReader): AdapterRendererSettings {
    // These starting values only matter for keys that were read. For missing keys the defaults
    // constructor ignores them because their mask bit is still set.
    var showCloseButtonAfter: Duration? = null
    var useInlineInstall: Boolean? = false
    var isSkipDialogEnabled: Boolean? = false
    var isIgnoreSafeArea: Boolean? = null
    // All bits start set. Bit 0 is sCBA, bit 1 uSO, bit 2 sVDE and bit 3 iSA.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed and ignored, so extra fields never cause an error.
          reader.skipValue()
        }
        0 -> {
          showCloseButtonAfter = nullableDurationAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          useInlineInstall = booleanAdapter.fromJson(reader)
          if (useInlineInstall == null) {
              // A JSON null for a non-nullable boolean raises an error naming both the property
              // and the JSON key instead of falling back to the default.
              throw Util.unexpectedNull("useInlineInstall", "uSO", reader) }
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          isSkipDialogEnabled = booleanAdapter.fromJson(reader)
          if (isSkipDialogEnabled == null) {
              throw Util.unexpectedNull("isSkipDialogEnabled", "sVDE", reader) }
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          isIgnoreSafeArea = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
      }
    }
    reader.endObject()
    // This value means the low four bits are clear. Example: {"uSO":false} leaves -1 and not 2,
    // which is 0xfffffffd, so the reflective path runs. The result then has a 5-second close
    // delay, the skip dialog enabled and isIgnoreSafeArea false.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters default value are missing, invoke the constructor directly.
      return AdapterRendererSettings(
        showCloseButtonAfter = showCloseButtonAfter,
        useInlineInstall = useInlineInstall!!,
        isSkipDialogEnabled = isSkipDialogEnabled!!,
        isIgnoreSafeArea = isIgnoreSafeArea
      )
    }
    // There was at least one default value, use the reflective way.
    val localConstructor: Constructor<AdapterRendererSettings> = this.constructorRef ?:
        AdapterRendererSettings::class.java.getDeclaredConstructor(Duration::class.java,
        Boolean::class.java,
        Boolean::class.java,
        Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask tells the synthetic constructor which parameters to replace with their declared
    // defaults. The trailing null fills the marker slot.
    return localConstructor.newInstance(
      showCloseButtonAfter,
      useInlineInstall,
      isSkipDialogEnabled,
      isIgnoreSafeArea,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: AdapterRendererSettings?) {
    if (value_ == null) {
      // A null value is rejected rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sCBA")
    nullableDurationAdapter.toJson(writer, value_.showCloseButtonAfter)
    writer.name("uSO")
    booleanAdapter.toJson(writer, value_.useInlineInstall)
    writer.name("sVDE")
    booleanAdapter.toJson(writer, value_.isSkipDialogEnabled)
    writer.name("iSA")
    nullableBooleanAdapter.toJson(writer, value_.isIgnoreSafeArea)
    writer.endObject()
  }
}
