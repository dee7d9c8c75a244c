/*
 * Converts a BlockConfigurationItem to and from a JSON object whose keys are "mBI", "mBII", "c",
 * "aACs" and "active". While reading, fromJson keeps each value in a local and clears one bit of
 * mask0 for each known key it sees. Unknown keys are skipped. An explicit JSON null is rejected
 * for every key except "c". If all five bits are cleared, the item is built with its normal
 * constructor. Otherwise it is built through the Kotlin defaults constructor, which is looked up
 * by reflection once and then cached in constructorRef. toJson always writes the five keys in the
 * same order.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BlockConfigurationItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BlockConfigurationItem>() {
    /**
     * The position of each name here is the index that selectName returns, and it matches the when
     * branches and the mask bit in fromJson: "mBI" is index 0 and bit 0x1, and so on up to
     * "active", which is index 4 and bit 0x10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mBI", "mBII", "c", "aACs",
            "active")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "mediationBlockId")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "adjustmentFactor")

    private val listOfAdAdapterConfigAdapter:
            JsonAdapter<List<AdAdapterConfig>> = moshi.adapter<List<AdAdapterConfig>>(Types.newParameterizedType(List::class.java, AdAdapterConfig::class.java), emptySet(),
            "adAdapterConfig")

    /**
     * This adapter is built from the primitive boolean type, because the constructor's fifth
     * parameter is a primitive boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "active")

    /**
     * This field starts as null and is filled on the first partial read, so later partial reads
     * skip the reflective lookup. It is volatile so that other threads can see the cached
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BlockConfigurationItem>? = null

    /**
     * The capacity 44 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 22 for the class name and 1 for ")".
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("BlockConfigurationItem").append(')') }

    override fun fromJson(reader: JsonReader): BlockConfigurationItem {
        var mediationBlockId: String? = null
        var blockImplementationId: String? = null
        var adjustmentFactor: Double? = null
        var adAdapterConfig: List<AdAdapterConfig>? = null
        // This starts as false rather than null. When "active" is missing, a boolean value is
        // still passed to the primitive parameter of the reflective constructor, and bit 0x10
        // stays set so that the parameter's default is used.
        var active: Boolean? = false
        // Every bit starts set, and each key that is read clears its own bit. A bit that is still
        // set means the matching parameter was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name that is not in options and leaves that name unread.
            // This is why the -1 branch skips both the name and its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    mediationBlockId = stringAdapter.fromJson(reader)
                    if (mediationBlockId == null) {
                        throw Util.unexpectedNull("mediationBlockId", "mBI", reader)
                    }
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    blockImplementationId = stringAdapter.fromJson(reader)
                    if (blockImplementationId == null) {
                        throw Util.unexpectedNull("blockImplementationId", "mBII", reader)
                    }
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // An explicit null for "c" counts as present. It clears bit 0x4, so null is
                    // passed to the constructor instead of any default.
                    adjustmentFactor = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    adAdapterConfig = listOfAdAdapterConfigAdapter.fromJson(reader)
                    if (adAdapterConfig == null) {
                        throw Util.unexpectedNull("adAdapterConfig", "aACs", reader)
                    }
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    active = booleanAdapter.fromJson(reader)
                    if (active == null) {
                        throw Util.unexpectedNull("active", "active", reader)
                    }
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // Every field was present: call the constructor directly
        if (mask0 == 0xffffffe0.toInt()) {
            // 0xffffffe0 is the state in which the low five bits are cleared, so all five values
            // were read. The casts can only succeed because the null checks above already ran for
            // the non-null fields.
            return BlockConfigurationItem(
                    mediationBlockId as String,
                    blockImplementationId as String,
                    adjustmentFactor,
                    adAdapterConfig as List<AdAdapterConfig>,
                    active as Boolean)
        } else {
            // Some fields missing: use the synthetic defaults constructor with the mask
            val localConstructor: Constructor<BlockConfigurationItem> = this.constructorRef ?:
                    BlockConfigurationItem::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Double::class.javaObjectType,
                            List::class.java,
                            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Two threads can race here and both do the lookup. Each of them stores an
                        // equivalent constructor, so the second write replaces the first.
                        this.constructorRef = it
                    }
            // The mask tells the synthetic constructor which arguments to replace with defaults.
            // For example, if only "mBI" and "aACs" were present, mask0 is 0xfffffff6, so bits
            // 0x2, 0x4 and 0x10 remain set. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    mediationBlockId,
                    blockImplementationId,
                    adjustmentFactor,
                    adAdapterConfig,
                    active,
                    mask0,
                    null)
        }
    }

    /**
     * A null value is rejected. Callers that need to write null must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: BlockConfigurationItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mBI")
        stringAdapter.toJson(writer, value_.mediationBlockId)
        writer.name("mBII")
        stringAdapter.toJson(writer, value_.blockImplementationId)
        writer.name("c")
        nullableDoubleAdapter.toJson(writer, value_.adjustmentFactor)
        writer.name("aACs")
        listOfAdAdapterConfigAdapter.toJson(writer, value_.adAdapterConfig)
        writer.name("active")
        booleanAdapter.toJson(writer, value_.active)
        writer.endObject()
    }
}
