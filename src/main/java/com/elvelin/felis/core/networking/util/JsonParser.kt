/*
 * Abstraction over JSON conversion. Parse failures surface as JsonException, and the
 * buffered-source variant may also throw IOException.
 */
package com.elvelin.felis.core.networking.util

import okio.BufferedSource
import java.io.IOException
import java.lang.reflect.Type

interface JsonParser {
    @Throws(JsonException::class)
    fun <T : Any> fromJson(clazz: Class<T>, json: String): T?

    @Throws(JsonException::class)
    fun <T : Any> fromJson(type: Type, json: String): T?

    @Throws(JsonException::class, IOException::class)
    fun <T : Any> fromBufferedSource(clazz: Class<T>, bufferedSource: BufferedSource): T?

    fun <T> toJson(clazz: Class<T>, value: T): String

    fun <T> toJson(type: Type, value: T): String

    /**
     * Carries the underlying library error as its cause.
     */
    class JsonException(throwable: Throwable) : Exception(throwable)
}
