/*
 * Converts between JSON objects and RtbRequest values with Moshi, mapping twenty short JSON keys
 * such as "imp", "regs" and "at" onto the request's longer property names. Reading walks the
 * object once and hands each known key to a shared adapter chosen by its value type. It also
 * clears one bit per key in a 32-bit mask, and the mask then decides whether the plain constructor
 * is called directly or a reflective default-argument constructor fills in the absent values.
 * Writing emits the same keys in the same fixed order. The reflective constructor is looked up
 * lazily and cached in a volatile field shared by all calls.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RtbRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtbRequest>() {
  /**
   * selectName returns the position of a key in this list, so this order must match the branch
   * numbers in fromJson and the bit positions in the mask; inserting a name in the middle would
   * shift every later field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "test",
      "tmax",
      "app",
      "device",
      "ext",
      "imp",
      "user",
      "regs",
      "source",
      "site",
      "at",
      "wseat",
      "bseat",
      "allimps",
      "cur",
      "wlang",
      "bcat",
      "badv",
      "bapp"
  )

  /**
   * Each adapter is built once per instance and shared by every key whose value has that type; for
   * example the int adapter serves "test", "tmax", "at" and "allimps", and the set adapter serves
   * all seven string-list keys.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "test")

  /**
   * Read-only maps back "app", "user" and "source", while "device", "ext", "regs" and "site" use
   * the mutable map adapter below, matching the types of the locals later passed to the
   * constructor.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Any::class.java), emptySet(), "app")

  private val nullableMutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java,
      String::class.java, Any::class.java), emptySet(), "device")

  private val nullableListOfImpressionAdapter: JsonAdapter<List<Impression>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Impression::class.java),
      emptySet(), "impressions")

  private val nullableSetOfStringAdapter: JsonAdapter<Set<String>?> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(), "seatsWhiteList")

  /**
   * Holds the reflective constructor for the default-filling path, looked up on the first
   * incomplete object and reused afterwards; volatile so a lookup stored by one thread is seen by
   * others, and a race only means the lookup runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<RtbRequest>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RtbRequest").append(')')
    }

  /**
   * Each local starts null, and each known key, even one whose value is JSON null, clears its bit
   * in mask0. An explicit null is therefore passed on as null, while an absent key leaves its bit
   * set for the default path. A key repeated in the input overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): RtbRequest {
    var id: String? = null
    var test: Int? = null
    var tmax: Int? = null
    var app: Map<String, Any>? = null
    var device: MutableMap<String, Any>? = null
    var extension: MutableMap<String, Any>? = null
    var impressions: List<Impression>? = null
    var user: Map<String, Any>? = null
    var regulations: MutableMap<String, Any>? = null
    var source: Map<String, Any>? = null
    var site: MutableMap<String, Any>? = null
    var auctionType: Int? = null
    var seatsWhiteList: Set<String>? = null
    var seatsBlackList: Set<String>? = null
    var allImpressions: Int? = null
    var allowedCurrencies: Set<String>? = null
    var languageWhiteList: Set<String>? = null
    var blockedCategories: Set<String>? = null
    var blockedAdvertisersByDomain: Set<String>? = null
    var blockedApplications: Set<String>? = null
    // -1 has all 32 bits set; bits 0 to 19 track the twenty keys by their options index, and bits
    // 20 to 31 are never cleared.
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
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          test = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          tmax = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          app = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          device = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          extension = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          impressions = nullableListOfImpressionAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          user = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          regulations = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          source = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          site = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          auctionType = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          seatsWhiteList = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          seatsBlackList = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          allImpressions = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          allowedCurrencies = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          languageWhiteList = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          blockedCategories = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          blockedAdvertisersByDomain = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          blockedApplications = nullableSetOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
      }
    }
    reader.endObject()
    // With every key present, bits 0 to 19 are cleared, leaving 0xfff00000; if, say, "test" is
    // missing, bit 1 stays set, mask0 is 0xfff00002 and the reflective branch below is taken.
    if (mask0 == 0xfff00000.toInt()) {
      // All parameters with reflection default values are present.
      return RtbRequest(
          id,
          test,
          tmax,
          app,
          device,
          extension,
          impressions,
          user,
          regulations,
          source,
          site,
          auctionType,
          seatsWhiteList,
          seatsBlackList,
          allImpressions,
          allowedCurrencies,
          languageWhiteList,
          blockedCategories,
          blockedAdvertisersByDomain,
          blockedApplications
      )
    } else {
      // The parameter types must list RtbRequest's constructor parameters in order, followed by
      // the int mask and the marker class that together identify Kotlin's default-argument
      // constructor; any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      // Reflection default masks have some parameters unset.
      val localConstructor: Constructor<RtbRequest> = this.constructorRef ?:
          RtbRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Map::class.java,
          MutableMap::class.java, MutableMap::class.java, List::class.java,
          Map::class.java, MutableMap::class.java, Map::class.java, MutableMap::class.java,
          Int::class.javaObjectType, Set::class.java, Set::class.java,
          Int::class.javaObjectType, Set::class.java, Set::class.java,
          Set::class.java, Set::class.java, Set::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // That constructor uses the default value for each parameter whose bit is still set in mask0
      // and the passed value for the rest; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id,
          test,
          tmax,
          app,
          device,
          extension,
          impressions,
          user,
          regulations,
          source,
          site,
          auctionType,
          seatsWhiteList,
          seatsBlackList,
          allImpressions,
          allowedCurrencies,
          languageWhiteList,
          blockedCategories,
          blockedAdvertisersByDomain,
          blockedApplications,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property under its short JSON key in options order, delegating each value to the
   * same adapter used for reading; whether a null property appears as null or is dropped with its
   * name depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: RtbRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("test")
    nullableIntAdapter.toJson(writer, value_.test)
    writer.name("tmax")
    // The "tmax" key carries maxExchangeTimeMillis, one of several properties whose JSON key
    // differs from its name.
    nullableIntAdapter.toJson(writer, value_.maxExchangeTimeMillis)
    writer.name("app")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.app)
    writer.name("device")
    nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.device)
    writer.name("ext")
    nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.extension)
    writer.name("imp")
    nullableListOfImpressionAdapter.toJson(writer, value_.impressions)
    writer.name("user")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.user)
    writer.name("regs")
    nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.regulations)
    writer.name("source")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.source)
    writer.name("site")
    nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.site)
    writer.name("at")
    nullableIntAdapter.toJson(writer, value_.auctionType)
    writer.name("wseat")
    nullableSetOfStringAdapter.toJson(writer, value_.seatsWhiteList)
    writer.name("bseat")
    nullableSetOfStringAdapter.toJson(writer, value_.seatsBlackList)
    writer.name("allimps")
    nullableIntAdapter.toJson(writer, value_.allImpressions)
    writer.name("cur")
    nullableSetOfStringAdapter.toJson(writer, value_.allowedCurrencies)
    writer.name("wlang")
    nullableSetOfStringAdapter.toJson(writer, value_.languageWhiteList)
    writer.name("bcat")
    nullableSetOfStringAdapter.toJson(writer, value_.blockedCategories)
    writer.name("badv")
    nullableSetOfStringAdapter.toJson(writer, value_.blockedAdvertisersByDomain)
    writer.name("bapp")
    nullableSetOfStringAdapter.toJson(writer, value_.blockedApplications)
    writer.endObject()
  }
}
