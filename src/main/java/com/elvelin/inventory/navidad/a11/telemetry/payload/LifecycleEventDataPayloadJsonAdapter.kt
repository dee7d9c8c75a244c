/*
 * Maps LifecycleEventDataPayload to and from a JSON object with fourteen short keys such as "aSI"
 * and "eFP". fromJson reads keys in any order into locals, clears one bit of mask0 for each key it
 * sees, and skips unknown keys. If every key was present it calls the primary constructor.
 * Otherwise it calls the default-argument constructor by reflection, passing the mask so that
 * missing properties take their declared defaults, and caches that constructor in constructorRef.
 * toJson writes all fourteen keys in a fixed order and passes each value, null or not, to the
 * adapter for its type.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LifecycleEventDataPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LifecycleEventDataPayload>() {
    /**
     * Each key's position is the value selectName returns, and that value picks the when branch
     * below. The key at index i owns bit 1 shl i of mask0, so reordering this list means moving
     * the branches and bits with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aSI", "aSeI", "cI", "fP",
        "aI", "wB", "eM", "dS", "flR", "fnR", "sC", "aII", "c", "eFP")

    /**
     * One adapter per value type serves every property of that type: this Long adapter handles
     * "aSI" and "aII", the String one ten keys, and the Double one "fP" and "eFP".
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "adSelectionId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "adSelectorId")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "floorPrice")

    @Volatile
    private var constructorRef: Constructor<LifecycleEventDataPayload>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("LifecycleEventDataPayload")
        append(')') }

    override fun fromJson(reader: JsonReader): LifecycleEventDataPayload? = reader.run {
        // Starts with all 32 bits set, and a cleared bit marks a key that was read. A repeated key
        // overwrites the earlier value and leaves its bit cleared.
        var mask0 = -1
        var adSelectionId: Long? = null
        var adSelectorId: String? = null
        var cacherId: String? = null
        var floorPrice: Double? = null
        var auctionId: String? = null
        var winningBidder: String? = null
        var errorMessage: String? = null
        var displayStrategy: String? = null
        var filterReason: String? = null
        var finishReason: String? = null
        var stopCondition: String? = null
        var adapterInstanceId: Long? = null
        var context: String? = null
        var externalFloorPrice: Double? = null
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                -1 -> {
                    // An unknown name is consumed together with its whole value, including nested
                    // objects or arrays, so the reader stays positioned at the next name.
                    skipName()
                    skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so it replaces the property's
                    // default with null instead of counting as absent.
                    adSelectionId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    adSelectorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    cacherId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    floorPrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    auctionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    winningBidder = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    displayStrategy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    filterReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    finishReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    stopCondition = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    adapterInstanceId = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    context = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    externalFloorPrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
            }
        }
        endObject()
        // 0xffffc000 is the mask with exactly the low 14 bits cleared, meaning every key was
        // present. With only "aSI" and "c" read, mask0 is 0xffffeffe, which differs, so the
        // reflective branch runs.
        if (mask0 == 0xffffc000.toInt()) {
            LifecycleEventDataPayload(
                adSelectionId = adSelectionId,
                adSelectorId = adSelectorId,
                cacherId = cacherId,
                floorPrice = floorPrice,
                auctionId = auctionId,
                winningBidder = winningBidder,
                errorMessage = errorMessage,
                displayStrategy = displayStrategy,
                filterReason = filterReason,
                finishReason = finishReason,
                stopCondition = stopCondition,
                adapterInstanceId = adapterInstanceId,
                context = context,
                externalFloorPrice = externalFloorPrice,
            )
        } else {
            // The looked-up constructor takes the fourteen values, an Int mask and a marker
            // parameter. A set bit tells it to ignore the passed value and use the declared
            // default for that position.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LifecycleEventDataPayload> = this@LifecycleEventDataPayloadJsonAdapter.constructorRef ?:
                    LifecycleEventDataPayload::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                    String::class.java, String::class.java, Double::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Long::class.javaObjectType, String::class.java,
                    Double::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this@LifecycleEventDataPayloadJsonAdapter.constructorRef = it }
            // Argument order must match the parameter types listed above and the key indices, and
            // the trailing null fills the marker slot.
            localConstructor.newInstance(adSelectionId, adSelectorId, cacherId, floorPrice, auctionId, winningBidder, errorMessage, displayStrategy, filterReason, finishReason, stopCondition, adapterInstanceId, context, externalFloorPrice, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LifecycleEventDataPayload?) {
        // Rejects null instead of writing a JSON null; callers that need that wrap the adapter in
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // These names must equal the strings in options, or values written here would be skipped
        // as unknown when read back.
        writer.name("aSI")
        nullableLongAdapter.toJson(writer, value_.adSelectionId)
        writer.name("aSeI")
        nullableStringAdapter.toJson(writer, value_.adSelectorId)
        writer.name("cI")
        nullableStringAdapter.toJson(writer, value_.cacherId)
        writer.name("fP")
        nullableDoubleAdapter.toJson(writer, value_.floorPrice)
        writer.name("aI")
        nullableStringAdapter.toJson(writer, value_.auctionId)
        writer.name("wB")
        nullableStringAdapter.toJson(writer, value_.winningBidder)
        writer.name("eM")
        nullableStringAdapter.toJson(writer, value_.errorMessage)
        writer.name("dS")
        nullableStringAdapter.toJson(writer, value_.displayStrategy)
        writer.name("flR")
        nullableStringAdapter.toJson(writer, value_.filterReason)
        writer.name("fnR")
        nullableStringAdapter.toJson(writer, value_.finishReason)
        writer.name("sC")
        nullableStringAdapter.toJson(writer, value_.stopCondition)
        writer.name("aII")
        nullableLongAdapter.toJson(writer, value_.adapterInstanceId)
        writer.name("c")
        nullableStringAdapter.toJson(writer, value_.context)
        writer.name("eFP")
        nullableDoubleAdapter.toJson(writer, value_.externalFloorPrice)
        writer.endObject()
    }
}
