/*
 * Converts Banner to and from its JSON object, mapping width, height, positionOnScreen and
 * blockedCreativeAttributes to the keys w, h, pos and battr. fromJson reads each known key into a
 * nullable local and tracks in a bit mask whether battr appeared. That mask decides between
 * calling Banner's constructor directly and calling its Kotlin default-argument constructor
 * through reflection. toJson writes the six keys in a fixed order using the same three delegate
 * adapters.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BannerJsonAdapter(moshi: Moshi) : JsonAdapter<Banner>() {
  private val options: JsonReader.Options = JsonReader.Options.of("format", "w", "h", "api",
      "pos", "battr")

  private val nullableListOfBannerFormatAdapter:
      JsonAdapter<List<BannerFormat>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BannerFormat::class.java),
      emptySet(), "format")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "api")

  /**
   * Holds the reflective defaults constructor after its first lookup, so later reads without battr
   * skip getDeclaredConstructor; Volatile makes a stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<Banner>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Banner").append(')') }

  override fun fromJson(reader: JsonReader): Banner {
    var format: List<BannerFormat>? = null
    var width: Int? = null
    var height: Int? = null
    var api: List<Int>? = null
    var positionOnScreen: Int? = null
    var blockedCreativeAttributes: List<Int>? = null
    // Starts with every bit set, each bit marking one constructor parameter that should take its
    // default. Bit 5 (0x20) is the sixth parameter, battr, and it is the only bit ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> format = nullableListOfBannerFormatAdapter.fromJson(reader)
        1 -> width = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("width", "w", reader)
        2 -> height = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("height", "h", reader)
        3 -> api = nullableListOfIntAdapter.fromJson(reader)
        4 -> positionOnScreen = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("positionOnScreen", "pos", reader)
        5 -> {
          blockedCreativeAttributes = nullableListOfIntAdapter.fromJson(reader)
          // Clear the default bit of the sixth parameter, it was read from JSON
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with battr present, -1 and 0xffffffdf gives 0xffffffdf, so this branch builds
    // Banner directly. With battr absent, mask0 stays -1 and control falls to the reflective path,
    // where the set bit makes Kotlin apply the default null.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters match the constructor's signature, use the constructor directly
      return Banner(
          format = format,
          width = width ?: throw Util.missingProperty("width", "w", reader),
          height = height ?: throw Util.missingProperty("height", "h", reader),
          api = api,
          positionOnScreen = positionOnScreen ?: throw Util.missingProperty("positionOnScreen",
              "pos", reader),
          blockedCreativeAttributes = blockedCreativeAttributes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Banner> = this.constructorRef ?:
          Banner::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments follow the declared parameters, then the mask and a null marker, matching the
      // signature looked up above; missing required fields still throw here.
      return localConstructor.newInstance(
          format,
          width ?: throw Util.missingProperty("width", "w", reader),
          height ?: throw Util.missingProperty("height", "h", reader),
          api,
          positionOnScreen ?: throw Util.missingProperty("positionOnScreen", "pos", reader),
          blockedCreativeAttributes,
          mask0,
          null
      )
    }
  }

  /**
   * Every key is written even when its value is null; with the nullable list adapters, whether a
   * null key such as battr actually appears depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Banner?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("format")
    nullableListOfBannerFormatAdapter.toJson(writer, value_.format)
    writer.name("w")
    intAdapter.toJson(writer, value_.width)
    writer.name("h")
    intAdapter.toJson(writer, value_.height)
    writer.name("api")
    nullableListOfIntAdapter.toJson(writer, value_.api)
    writer.name("pos")
    intAdapter.toJson(writer, value_.positionOnScreen)
    writer.name("battr")
    nullableListOfIntAdapter.toJson(writer, value_.blockedCreativeAttributes)
    writer.endObject()
  }
}
