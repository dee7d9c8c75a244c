/*
 * Moshi uses the two annotated methods once an instance is added to its builder, for every value
 * declared as Any.
 */
package com.elvelin.inventory.navidad.core.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Reads and writes values typed Any (such as the values of a Map<String, Any>) as plain JSON
 * values: maps, lists, strings, numbers, booleans and null.
 */
class MoshiObjectAdapter {
    /**
     * readJsonValue returns every JSON number as a Double, so an integer 3 reads back as 3.0.
     */
    @FromJson
    fun fromJson(reader: JsonReader): Any? = reader.readJsonValue()

    @ToJson
    fun toJson(writer: JsonWriter, value: Any?) {
        writer.jsonValue(value)
    }
}
