/*
 * Gives Moshi a read-only adapter for the sealed DspCreative type. It first walks a peeked copy of
 * the object to note whether gridButton or options keys exist. It then passes the real reader to
 * the ManualNews or DreamBubble adapter. Any failure, including an unrecognised shape, becomes
 * null, and the Default variant is never produced here.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Type

class DspCreativeAdapterFactory : JsonAdapter.Factory {
    override fun create(
        type: Type,
        annotations: Set<Annotation>,
        moshi: Moshi
    ): JsonAdapter<*>? {
        // Returning null tells Moshi this factory does not handle the type, so other factories are
        // tried.
        if (Types.getRawType(type) != DspCreative::class.java)
            return null

        // The subtype adapters are looked up only when a payload first needs them.
        val dreamBubble = lazy { moshi.adapter(DspCreative.DreamBubble::class.java) }
        val manualNews = lazy { moshi.adapter(DspCreative.ManualNews::class.java) }

        return object : JsonAdapter<DspCreative>() {
            override fun toJson(writer: JsonWriter, value: DspCreative?) {
                // Writing always throws, so this adapter only serves parsing.
                throw UnsupportedOperationException("DspCreative serialization not supported")
            }

            override fun fromJson(reader: JsonReader): DspCreative? {
                // Exceptions from the key scan or from the chosen subtype adapter are caught, and
                // fromJson then returns null.
                return runCatching {
                    // peekJson reads ahead without consuming reader, so the subtype adapter later
                    // starts at the object's opening brace.
                    val peekReader = reader.peekJson()
                    peekReader.beginObject()

                    // Identify the object type by key
                    var hasGridButton = false
                    var hasOptions = false

                    while (peekReader.hasNext()) {
                        when (peekReader.nextName()) {
                            "gridButton" -> {
                                hasGridButton = true; peekReader.skipValue()
                            }
                            "options" -> {
                                hasOptions = true; peekReader.skipValue()
                            }
                            else -> peekReader.skipValue()
                        }
                    }
                    peekReader.close()

                    // gridButton takes precedence, so an object holding both gridButton and
                    // options parses as ManualNews.
                    when {
                        hasGridButton -> manualNews.value.fromJson(reader)
                        hasOptions -> dreamBubble.value.fromJson(reader)
                        else -> throw UnsupportedOperationException("unknown dsp creative type")
                    }
                }.getOrNull()
            }
        }
    }
}
