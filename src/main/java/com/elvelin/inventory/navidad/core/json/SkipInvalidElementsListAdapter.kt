/*
 * Moshi list adapter that parses each array element on its own and drops those the element adapter
 * rejects, so one bad entry does not fail the whole list. FACTORY installs it only for List types
 * carrying @SkipInvalidElements.
 */
package com.elvelin.inventory.navidad.core.json

import com.elvelin.felis.base.logger.client
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import timber.log.Timber
import java.io.IOException
import java.lang.reflect.Type

class SkipInvalidElementsListAdapter<T : Any>(
    private val elementAdapter: JsonAdapter<T>
) : JsonAdapter<List<T>>() {

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): List<T> {
        val result = mutableListOf<T>()
        reader.beginArray()
        while (reader.hasNext()) {
            // Reading the whole element first moves the reader past it even if conversion fails,
            // so the next iteration starts at the next element.
            val raw = reader.readJsonValue() // can be any type
            // Only JsonDataException is absorbed, and any other exception from the element adapter
            // leaves fromJson.
            try {
                val item = elementAdapter.fromJsonValue(raw) // may throw JsonDataException
                // Elements mapped to null are dropped too. For [a, bad, c] where only bad is
                // rejected, the result is [a, c].
                if (item != null) result += item
            } catch (e: JsonDataException) {
                // Skip this element by not adding it
                Timber.client("conf").e(e,"[SkipInvalidElements] Dropping malformed list element: $raw")
            }
        }
        reader.endArray()
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: List<T>?) {
        // A null list is written as an empty array.
        writer.beginArray()
        value?.forEach { elementAdapter.toJson(writer, it) }
        writer.endArray()
    }

    companion object {
        /** Factory that applies to Lists annotated with @SkipInvalidElements. */
        val FACTORY: JsonAdapter.Factory = JsonAdapter.Factory { type, annotations, moshi ->
            val otherAnnotations = Types.nextAnnotations(annotations, SkipInvalidElements::class.java)
                ?: return@Factory null
            // A null from nextAnnotations means the qualifier is absent and the factory declines.
            // Mixing it with other qualifiers fails with IllegalArgumentException.
            require(otherAnnotations.isEmpty()) { "@SkipInvalidElements cannot be combined with other qualifiers" }

            // Ensure this qualifier is only applied to List<T>, not other types.
            val rawType = Types.getRawType(type)
            require(rawType == List::class.java) { "@SkipInvalidElements only applies to List, but was $type" }

            val elementType: Type = Types.collectionElementType(type, List::class.java)
            val elementAdapter: JsonAdapter<Any> = moshi.adapter(elementType)
            SkipInvalidElementsListAdapter(elementAdapter)
        }
    }
}
