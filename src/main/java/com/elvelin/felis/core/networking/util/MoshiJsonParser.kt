/*
 * Implements JsonParser with Moshi, obtained through dagger's Lazy so the Moshi instance is built
 * on first use. The string-based fromJson calls wrap Moshi's data, encoding and IO errors in
 * JsonException. fromBufferedSource and toJson let exceptions propagate as thrown.
 */
package com.elvelin.felis.core.networking.util

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import dagger.Lazy
import okio.BufferedSource
import java.io.IOException
import java.lang.reflect.Type
import javax.inject.Inject

class MoshiJsonParser @Inject constructor(private val moshi: Lazy<Moshi>) : JsonParser {

    override fun <T : Any> fromJson(clazz: Class<T>, json: String): T? = convertExceptions {
        moshi.get().adapter(clazz).fromJson(json)
    }

    override fun <T : Any> fromJson(type: Type, json: String): T? = convertExceptions {
        moshi.get().adapter<T>(type).fromJson(json)
    }

    @Throws(IOException::class)
    override fun <T : Any> fromBufferedSource(clazz: Class<T>, bufferedSource: BufferedSource): T? {
        // Exceptions here are not converted, so callers get raw Moshi and IO exceptions, as the
        // @Throws list declares.
        return moshi.get().adapter(clazz).fromJson(bufferedSource)
    }

    override fun <T> toJson(clazz: Class<T>, value: T): String =
        moshi.get().adapter(clazz).toJson(value)

    override fun <T> toJson(type: Type, value: T): String =
        moshi.get().adapter<T>(type).toJson(value)
    
    /**
     * Being inline, call runs in the caller's frame. Type mismatches (JsonDataException),
     * malformed JSON (JsonEncodingException) and other IOExceptions all become JsonException.
     */
    private inline fun <T> convertExceptions(call: () -> T): T {
        try {
            return call()
        } catch (e: JsonDataException) {
            throw JsonParser.JsonException(e)
        } catch (e: JsonEncodingException) {
            throw JsonParser.JsonException(e)
        } catch (e: IOException) {
            throw JsonParser.JsonException(e)
        }
    }
}
