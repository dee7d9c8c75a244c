/*
 * Converts a BlockConfiguration to and from a JSON object that has one key, "mBACs", which holds a
 * list of BlockConfigurationItem values. The list is handled by an adapter for List of
 * BlockConfigurationItem that comes from the Moshi instance, and each element is converted by that
 * item's own adapter. As in the item adapter, bit 0x1 of mask0 records whether the key was read.
 * This bit decides whether the normal constructor is used or the cached reflective defaults
 * constructor.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BlockConfigurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BlockConfiguration>() {
    /**
     * "mBACs" is the only known key, so selectName returns either 0 or -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mBACs")

    private val listOfBlockConfigurationItemAdapter: JsonAdapter<List<BlockConfigurationItem>> =
            moshi.adapter<List<BlockConfigurationItem>>(Types.newParameterizedType(List::class.java,
            BlockConfigurationItem::class.java), emptySet(), "blockConfigurationItem")

    @Volatile
    private var constructorRef: Constructor<BlockConfiguration>? = null

    /**
     * The capacity 40 is the length of "GeneratedJsonAdapter(" (21 characters) plus
     * "BlockConfiguration" (18) plus ")" (1).
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("BlockConfiguration").append(')') }

    override fun fromJson(reader: JsonReader): BlockConfiguration {
        var blockConfigurationItem: List<BlockConfigurationItem>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // If the key appears more than once, the last value wins. An explicit null list is
                // rejected.
                0 -> {
                    blockConfigurationItem = listOfBlockConfigurationItemAdapter.fromJson(reader)
                    if (blockConfigurationItem == null) {
                        throw Util.unexpectedNull("blockConfigurationItem", "mBACs", reader)
                    }
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // Every field was present: call the constructor directly
        if (mask0 == 0xfffffffe.toInt()) {
            // This branch is reached when mask0 equals 0xfffffffe, which means only bit 0 was
            // cleared because "mBACs" was read.
            return BlockConfiguration(
                    blockConfigurationItem as List<BlockConfigurationItem>)
        } else {
            // Some fields missing: use the synthetic defaults constructor with the mask
            val localConstructor: Constructor<BlockConfiguration> = this.constructorRef ?:
                    BlockConfiguration::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // When "mBACs" was absent, mask0 stays -1 and null is passed for the list. The set bit
            // 0 makes the constructor use the parameter's default instead.
            return localConstructor.newInstance(blockConfigurationItem, mask0, null)
        }
    }

    /**
     * The list is always written under "mBACs". A null BlockConfiguration is rejected unless the
     * adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: BlockConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mBACs")
        listOfBlockConfigurationItemAdapter.toJson(writer, value_.blockConfigurationItem)
        writer.endObject()
    }
}
