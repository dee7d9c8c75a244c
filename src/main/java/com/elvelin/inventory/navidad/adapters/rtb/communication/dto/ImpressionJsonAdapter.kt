/*
 * Converts Impression to and from JSON with Moshi, using the same eight key names in both
 * directions. fromJson reads keys in any order, skips unknown ones and clears one mask bit for
 * each key it meets. The mask then picks either the plain constructor or the Kotlin
 * default-arguments constructor, which is looked up by reflection once and cached in
 * constructorRef. toJson writes all eight keys in a fixed order. Field adapters are taken from the
 * Moshi instance once, at construction, and fields of the same type share one adapter.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImpressionJsonAdapter(moshi: Moshi):
    JsonAdapter<Impression>() {
    /**
     * The index of each name here is the value selectName returns for it, so the order must match
     * the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "banner", "video", "tagid",
        "instl", "rwdd",
        "bidfloor",
        "ext"
    )

    /**
     * Used for both id and tagid.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableBannerAdapter: JsonAdapter<Banner?> = moshi.adapter(Banner::class.java, emptySet(), "banner")
    private val nullableVideoAdapter: JsonAdapter<Video?> = moshi.adapter(Video::class.java, emptySet(), "video")
    /**
     * Used for both instl and rwdd; the boxed Integer type lets a JSON null be read.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "isInterstitial")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "bidFloor")
    private val nullableMutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any?>?> = moshi.adapter(
        Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java),
        emptySet(),
        "extensionMap"
    )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Impression").append(')')
    }

    override fun fromJson(reader: JsonReader): Impression {
        var id: String? = null
        var banner: Banner? = null
        var video: Video? = null
        var tagId: String? = null
        var isInterstitial: Int? = null
        var isRewarded: Int? = null
        var bidFloor: Double? = null
        var extensionMap: MutableMap<String, Any?>? = null
        // Starts with all 32 bits set. Each key that is read clears its own bit (id 1, banner 2,
        // up to ext 128), even when its value is JSON null, so a bit that is still set marks a key
        // the JSON did not have.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its value, so the reader lands on
                    // the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    banner = nullableBannerAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    video = nullableVideoAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    tagId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    isInterstitial = nullableIntAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    isRewarded = nullableIntAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    bidFloor = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    extensionMap = nullableMutableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
            }
        }
        reader.endObject()

        // All eight fields were present, so no defaults are needed
        if (mask == 0xffffff00.toInt()) {
            return Impression(id, banner, video, tagId, isInterstitial, isRewarded, bidFloor, extensionMap)
        }

        // Example: if only id and ext were read, mask is -1 with bits 1 and 128 cleared
        // (0xffffff7e as Int). The constructor that takes the mask then uses the property
        // defaults, all null here, for banner through bidFloor.
        val localConstructorRef = this.constructorRef
            ?: Impression::class.java.getDeclaredConstructor(
                String::class.java,
                Banner::class.java,
                Video::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Double::class.javaObjectType,
                MutableMap::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                // Concurrent first calls may each do the lookup. Each one stores an equivalent
                // Constructor, and @Volatile makes the stored reference visible to other threads.
                this.constructorRef = it
            }
        // The trailing null fills the marker parameter.
        return localConstructorRef.newInstance(
            id,
            banner,
            video,
            tagId,
            isInterstitial,
            isRewarded,
            bidFloor,
            extensionMap,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: Impression?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        // Every key is written even when its value is null; whether the null appears in the output
        // depends on how the JsonWriter handles nulls.
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("banner")
        nullableBannerAdapter.toJson(writer, value_.banner)
        writer.name("video")
        nullableVideoAdapter.toJson(writer, value_.video)
        writer.name("tagid")
        nullableStringAdapter.toJson(writer, value_.tagId)
        writer.name("instl")
        nullableIntAdapter.toJson(writer, value_.isInterstitial)
        writer.name("rwdd")
        nullableIntAdapter.toJson(writer, value_.isRewarded)
        writer.name("bidfloor")
        nullableDoubleAdapter.toJson(writer, value_.bidFloor)
        writer.name("ext")
        nullableMutableMapOfStringAnyAdapter.toJson(writer, value_.extensionMap)
        writer.endObject()
    }

    /**
     * Stays null until fromJson first meets an object with a missing key.
     */
    @Volatile
    private var constructorRef: Constructor<Impression>? = null
}
