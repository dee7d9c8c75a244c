/*
 * Converts a DisplayStrategy to and from a JSON object with the keys "i", "bRLIS", "bLCL" and "p".
 * The parameter adapterShowTime is @Transient, so it is never read or written and always gets its
 * default. fromJson records which keys it saw in mask0. The bit positions follow the constructor's
 * parameter order, not the order of the keys. If every serialized key was seen, the normal
 * constructor is used. Otherwise a cached reflective defaults constructor supplies the declared
 * defaults for the missing ones.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.time.Duration

class DisplayStrategyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayStrategy>() {
    /**
     * The indexes here are 0 to 3, but the mask bits they clear are 0x1, 0x2, 0x4 and 0x10. Bit
     * 0x8 belongs to adapterShowTime, which is the fourth constructor parameter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i", "bRLIS", "bLCL", "p")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    private val nullableDurationAdapter: JsonAdapter<Duration?> =
            moshi.adapter<Duration?>(Duration::class.java, emptySet(), "retryLoadInterval")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "loadCounterLimit")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "priorityNetworks")

    @Volatile
    private var constructorRef: Constructor<DisplayStrategy>? = null

    /**
     * The capacity 37 is the length of "GeneratedJsonAdapter(" (21 characters) plus
     * "DisplayStrategy" (15) plus ")" (1).
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("DisplayStrategy").append(')') }

    override fun fromJson(reader: JsonReader): DisplayStrategy {
        var id: String? = null
        var retryLoadInterval: Duration? = null
        var loadCounterLimit: Int? = null
        var priorityNetworks: List<String>? = null
        // For example, for the input {"i":"x","bLCL":null}, mask0 ends as 0xfffffffa. Bits 0x2,
        // 0x8 and 0x10 remain set, so retryLoadInterval becomes 5 seconds, adapterShowTime becomes
        // 3 seconds and priorityNetworks becomes empty, while loadCounterLimit is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "i", reader)
                    }
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    // An explicit null for "bRLIS" or "bLCL" is kept as null. It clears the bit,
                    // so the 5-second or 3 default is not used.
                    retryLoadInterval = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    loadCounterLimit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    priorityNetworks = listOfStringAdapter.fromJson(reader)
                    if (priorityNetworks == null) {
                        throw Util.unexpectedNull("priorityNetworks", "p", reader)
                    }
                    // This clears 0x10 and not 0x8, because priorityNetworks is the fifth
                    // constructor parameter.
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // Every serialized field was present; only the transient one keeps its default
        if (mask0 == 0xffffffe8.toInt()) {
            // The mask 0xffffffe8 leaves only bit 0x8 set. The named call leaves out
            // adapterShowTime, so it gets its default of 3 seconds.
            return DisplayStrategy(
                    id = id as String,
                    retryLoadInterval = retryLoadInterval,
                    loadCounterLimit = loadCounterLimit,
                    priorityNetworks = priorityNetworks as List<String>)
        } else {
            // Some fields missing: use the synthetic defaults constructor with the mask
            val localConstructor: Constructor<DisplayStrategy> = this.constructorRef ?:
                    DisplayStrategy::class.java.getDeclaredConstructor(String::class.java,
                            Duration::class.java, Int::class.javaObjectType, Duration::class.java,
                            List::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // null is passed for adapterShowTime. Bit 0x8 is never cleared, so the constructor
            // replaces that null with its default.
            return localConstructor.newInstance(
                    id,
                    retryLoadInterval,
                    loadCounterLimit,
                    null,
                    priorityNetworks,
                    mask0,
                    null)
        }
    }

    /**
     * adapterShowTime is not written, so after a write and read back it returns to 3 seconds.
     */
    override fun toJson(writer: JsonWriter, value_: DisplayStrategy?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value_.id)
        writer.name("bRLIS")
        nullableDurationAdapter.toJson(writer, value_.retryLoadInterval)
        writer.name("bLCL")
        nullableIntAdapter.toJson(writer, value_.loadCounterLimit)
        writer.name("p")
        listOfStringAdapter.toJson(writer, value_.priorityNetworks)
        writer.endObject()
    }
}
