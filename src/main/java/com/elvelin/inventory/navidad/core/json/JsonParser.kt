/*
 * Parsing and serialising interface over JSON strings, buffered sources and already-decoded JSON
 * values. Every method may throw IOException, and all but fromJsonValueOrDefault can return null.
 */
package com.elvelin.inventory.navidad.core.json

import okio.BufferedSource
import java.io.IOException
import java.lang.reflect.Type

interface JsonParser {
    @Throws(IOException::class)
    fun <T> fromJson(clazz: Class<T>, json: String): T?
    @Throws(IOException::class)
    fun <T> fromJsonValue(clazz: Class<T>, json: Any?): T?
    @Throws(IOException::class)
    fun <T> fromJson(clazz: Class<T>, buffer: BufferedSource): T?
    @Throws(IOException::class)
    fun <T> fromJsonValueOrDefault(
        clazz: Class<T>,
        json: Any?,
        defaultValue: T
    ): T
    /**
     * The Type overloads accept generic types such as parameterised lists, which a Class cannot
     * describe.
     */
    @Throws(IOException::class)
    fun <T> fromJson(type: Type, json: String): T?
    @Throws(IOException::class)
    fun <T> toJson(clazz: Class<T>, value: T): String?
    @Throws(IOException::class)
    fun <T> toJson(type: Type, value: T): String?
    @Throws(IOException::class)
    fun <T> toJsonValue(type: Type, value: T): Map<String, Any>?
}
