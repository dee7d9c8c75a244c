/*
 * Implements JsonParser by asking the held Moshi instance for an adapter for the requested class
 * or Type on each call and delegating to that adapter, so parsing and writing follow whatever
 * adapters that instance has registered.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.JsonParser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okio.BufferedSource
import java.lang.reflect.Type

internal class MoshiParser(val moshi: Moshi) : JsonParser {

    override fun <T> fromJson(clazz: Class<T>, json: String): T? {
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)

        return adapter.fromJson(json)
    }

    override fun <T> fromJson(clazz: Class<T>, buffer: BufferedSource): T? {
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)

        return adapter.fromJson(buffer)
    }

    override fun <T> fromJson(type: Type, json: String): T? {
        val adapter = moshi.adapter<T>(type)

        return adapter.fromJson(json)
    }

    /**
     * Reads in lenient mode; a null result is returned as is, whereas fromJsonValueOrDefault below
     * replaces it with the caller's default.
     */
    override fun <T : Any?> fromJsonValue(clazz: Class<T>, json: Any?): T? {
        val adapter: JsonAdapter<T> = moshi.adapter<T>(clazz).lenient()

        return adapter.fromJsonValue(json)
    }

    override fun <T : Any?> fromJsonValueOrDefault(clazz: Class<T>, json: Any?, default: T): T {
        val adapter: JsonAdapter<T> = moshi.adapter<T>(clazz).lenient()

        return adapter.fromJsonValue(json) ?: default
    }

    override fun <T> toJson(clazz: Class<T>, value: T): String {
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)

        return adapter.toJson(value)
    }

    override fun <T> toJson(type: Type, value: T): String {
        val adapter: JsonAdapter<T> = moshi.adapter(type)

        return adapter.toJson(value)
    }

    /**
     * Returns a map only when the value encodes to a JSON object; a value that encodes to a list,
     * string, number or null gives null through the safe cast.
     */
    override fun <T : Any?> toJsonValue(type: Type, value: T): Map<String, Any>? {
        val adapter: JsonAdapter<T> = moshi.adapter(type)

        @Suppress("UNCHECKED_CAST")
        return adapter.toJsonValue(value) as? Map<String, Any>
    }

}
