/*
 * Converts Video objects to and from JSON objects with Moshi. The JSON keys "w", "h" and "pos" map
 * to width, height and positionOnScreen, and the other keys keep their property names. Reading
 * collects each field into a local and records in a bit mask which defaulted constructor
 * parameters were missing. It then builds the Video either directly or through the reflective
 * constructor that fills in Kotlin defaults. Writing emits all nine keys in a fixed order through
 * the three delegate adapters.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class VideoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Video>() {
  /**
   * selectName in fromJson returns the position of each name here, so this order must match
   * branches 0 to 8 there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mimes", "protocols", "w", "h",
      "api", "pos", "skip", "maxduration", "skipafter")

  private val listOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "mimes")

  private val listOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "protocols")

  /**
   * The "width" string only labels this adapter; the same instance reads and writes all six
   * nullable Int fields.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "width")

  /**
   * Cached after the first lookup and volatile so other threads see the stored reference; two
   * threads racing only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Video>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(Video)") }

  override fun fromJson(reader: JsonReader): Video {
    // Starts with every bit set. A set bit at a parameter's position tells the defaults
    // constructor to use that parameter's default value. Only bits 7 (maxduration) and 8
    // (skipafter) are ever cleared.
    var mask0 = -1
    var mimes: List<String>? = null
    var protocols: List<Int>? = null
    var width: Int? = null
    var height: Int? = null
    var api: List<Int>? = null
    var pos: Int? = null
    var skip: Int? = null
    var maxduration: Int? = null
    var skipafter: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> mimes = listOfStringAdapter.fromJson(reader)
        1 -> protocols = listOfIntAdapter.fromJson(reader)
        2 -> width = nullableIntAdapter.fromJson(reader)
        3 -> height = nullableIntAdapter.fromJson(reader)
        4 -> api = listOfIntAdapter.fromJson(reader)
        5 -> pos = nullableIntAdapter.fromJson(reader)
        6 -> skip = nullableIntAdapter.fromJson(reader)
        7 -> {
          // A present key clears the bit even when its value is JSON null, so an explicit null
          // replaces the default; a repeated key just overwrites the earlier value.
          maxduration = nullableIntAdapter.fromJson(reader)
          // $mask is inverted
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          skipafter = nullableIntAdapter.fromJson(reader)
          // $mask is inverted
          mask0 = mask0 and 0x100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, so extra fields in the JSON are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe7f is -1 with bits 7 and 8 cleared, meaning both maxduration and skipafter appeared
    // in the JSON and no default is needed.
    if (mask0 == 0xfffffe7f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Video(
      mimes = mimes,
      protocols = protocols,
      width = width,
      height = height,
      api = api,
      positionOnScreen = pos,
      skip = skip,
      maxduration = maxduration,
      skipafter = skipafter
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor = this.constructorRef ?: Video::class.java.getDeclaredConstructor(
        List::class.java,
        List::class.java,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        List::class.java,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
    ).also { this.constructorRef = it }
    // The mask is passed as the primitive int parameter and null as the marker argument; for
    // example, JSON without "skipafter" leaves bit 8 set, so Video gets its declared default for
    // skipafter.
    return localConstructor.newInstance(
        mimes,
        protocols,
        width,
        height,
        api,
        pos,
        skip,
        maxduration,
        skipafter,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Video?) {
    // Null values are rejected; callers that need null output must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null field values are handed to the writer as JSON null; whether the key then appears
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("mimes")
    listOfStringAdapter.toJson(writer, value.mimes)
    writer.name("protocols")
    listOfIntAdapter.toJson(writer, value.protocols)
    writer.name("w")
    nullableIntAdapter.toJson(writer, value.width)
    writer.name("h")
    nullableIntAdapter.toJson(writer, value.height)
    writer.name("api")
    listOfIntAdapter.toJson(writer, value.api)
    writer.name("pos")
    nullableIntAdapter.toJson(writer, value.positionOnScreen)
    writer.name("skip")
    nullableIntAdapter.toJson(writer, value.skip)
    writer.name("maxduration")
    nullableIntAdapter.toJson(writer, value.maxduration)
    writer.name("skipafter")
    nullableIntAdapter.toJson(writer, value.skipafter)
    writer.endObject()
  }
}
