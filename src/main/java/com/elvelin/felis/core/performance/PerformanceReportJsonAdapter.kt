/*
 * Converts PerformanceReport to and from JSON under the short keys a, iFl, oV, bN, bT and dM,
 * handing each value to a Moshi adapter for Float, Boolean or String. Reading walks the object
 * once and matches each key by its index in the options table. It skips unknown keys and rejects
 * an explicit null at once. After the object closes, any key never seen raises a missing-property
 * error. Writing emits all six keys in one fixed order.
 */
package com.elvelin.felis.core.performance

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The [JsonAdapter] that handles serializing [PerformanceReport]. It just has shorter
 * abbreviated key names
 */
class PerformanceReportJsonAdapter (moshi: Moshi) : JsonAdapter<PerformanceReport>() {
    /**
     * The position of each key here is the index selectName returns, so it must stay aligned with
     * the when branches in fromJson; for example, "oV" at index 2 reaches the osVersion branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "a", "iFl", "oV", "bN", "bT", "dM"
    )
    /**
     * The empty annotation set requests the plain Float adapter, with no qualifier annotations
     * applied.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.java,
        emptySet(),
        "loadTimeMs"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "isFirstLaunch"
    )
    /**
     * This one String adapter serves all four string fields, even though it is requested under the
     * osVersion name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "osVersion"
    )

    /**
     * Yields GeneratedJsonAdapter(PerformanceReport); 39 is only the builder's initial capacity.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("PerformanceReport")
        append(')')
    }

    /**
     * Each local starts as null, so after the loop a null means the key never appeared; a repeated
     * key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): PerformanceReport? {
        var loadTimeMs: Float? = null
        var isFirstLaunch: Boolean? = null
        var osVersion: String? = null
        var buildNumber: String? = null
        var buildType: String? = null
        var deviceModel: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    loadTimeMs = floatAdapter.fromJson(reader)
                    // A key present with a JSON null fails here immediately, which is a different
                    // error from the missing-key one raised after the loop.
                    if (loadTimeMs == null) {
                        throw Util.unexpectedNull(
                            "loadTimeMs",
                            "a",
                            reader
                        )
                    }
                }
                1 -> {
                    isFirstLaunch = booleanAdapter.fromJson(reader)
                    if (isFirstLaunch == null) {
                        throw Util.unexpectedNull(
                            "isFirstLaunch",
                            "iFl",
                            reader
                        )
                    }
                }
                2 -> {
                    osVersion = stringAdapter.fromJson(reader)
                    if (osVersion == null) {
                        throw Util.unexpectedNull(
                            "osVersion",
                            "oV",
                            reader
                        )
                    }
                }
                3 -> {
                    buildNumber = stringAdapter.fromJson(reader)
                    if (buildNumber == null) {
                        throw Util.unexpectedNull(
                            "buildNumber",
                            "bN",
                            reader
                        )
                    }
                }
                4 -> {
                    buildType = stringAdapter.fromJson(reader)
                    if (buildType == null) {
                        throw Util.unexpectedNull(
                            "buildType",
                            "bT",
                            reader
                        )
                    }
                }
                5 -> {
                    deviceModel = stringAdapter.fromJson(reader)
                    if (deviceModel == null) {
                        throw Util.unexpectedNull(
                            "deviceModel",
                            "dM",
                            reader
                        )
                    }
                }
            }
        }
        reader.endObject()
        // Each ?: throw turns a still-null local into a missing-property error naming both the
        // property and its key; for example, input without "dM" fails on deviceModel.
        return PerformanceReport(
            loadTimeMs = loadTimeMs ?: throw Util.missingProperty(
                "loadTimeMs",
                "a",
                reader
            ),
            isFirstLaunch = isFirstLaunch ?: throw Util.missingProperty(
                "isFirstLaunch",
                "iFl",
                reader
            ),
            osVersion = osVersion ?: throw Util.missingProperty(
                "osVersion",
                "oV",
                reader
            ),
            buildNumber = buildNumber ?: throw Util.missingProperty(
                "buildNumber",
                "bN",
                reader
            ),
            buildType = buildType ?: throw Util.missingProperty(
                "buildType",
                "bT",
                reader
            ),
            deviceModel = deviceModel ?: throw Util.missingProperty(
                "deviceModel",
                "dM",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: PerformanceReport?) {
        // A null report is refused rather than written as JSON null, so nullable values need the
        // nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table, so a written report reads back
        // through fromJson with every key found.
        writer.beginObject()
        writer.name("a")
        floatAdapter.toJson(writer, value_.loadTimeMs)
        writer.name("iFl")
        booleanAdapter.toJson(writer, value_.isFirstLaunch)
        writer.name("oV")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("bN")
        stringAdapter.toJson(writer, value_.buildNumber)
        writer.name("bT")
        stringAdapter.toJson(writer, value_.buildType)
        writer.name("dM")
        stringAdapter.toJson(writer, value_.deviceModel)
        writer.endObject()
    }

}
