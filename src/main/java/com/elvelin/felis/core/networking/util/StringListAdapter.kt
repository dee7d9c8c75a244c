/*
 * Reads a StringList from JSON that holds either a single string or an array of strings; writing
 * one throws.
 */
package com.elvelin.felis.core.networking.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class StringListAdapter : JsonAdapter<StringList>() {
    override fun fromJson(reader: JsonReader): StringList? {
        val peek = reader.peek()
        // A JSON null yields a null list, not an empty one.
        if (peek === JsonReader.Token.NULL) {
            reader.skipValue()
            return null
        }
        val list = StringList()
        if (peek === JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray()
            while (reader.hasNext()) {
                list.add(reader.nextString())
            }
            reader.endArray()
        } else {
            // A lone value becomes a one-element list. nextString also accepts numbers, turning 5
            // into "5", and throws on booleans or objects.
            list.add(reader.nextString())
        }
        return list
    }

    override fun toJson(writer: JsonWriter, value: StringList?) {
        throw IllegalStateException("serializing is not supported")
    }
}
