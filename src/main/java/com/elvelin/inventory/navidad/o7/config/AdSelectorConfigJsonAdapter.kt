/*
 * Reads and writes AdSelectorConfig as a JSON object with eight short keys. Each value is handed
 * to a Moshi adapter that is fetched once when this adapter is built. fromJson records in a
 * bitmask which keys it has read. When all eight were read, it calls the primary constructor
 * directly. Otherwise it calls a reflected constructor that fills the unread properties with their
 * defaults. toJson writes all eight keys in the same order every time.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.SkipInvalidElements
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.time.Duration

class AdSelectorConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AdSelectorConfig>() {
    /**
     * The selection index is the position in this list: 0 is "aACs" and 7 is "bRFIS". The branches
     * in fromJson and the key order in toJson use the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aACs", "bC", "i", "sCs", "sTS", "aLTS",
            "bRIS", "bRFIS")

    private val listOfAdAdapterConfigAdapter: JsonAdapter<List<AdAdapterConfig>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AdAdapterConfig::class.java), emptySet(),
                    "adAdapterConfig")

    private val nullableBlockConfigurationAdapter: JsonAdapter<BlockConfiguration?> =
            moshi.adapter(BlockConfiguration::class.java, emptySet(), "blockConfiguration")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "displayName")

    /**
     * Asks Moshi for the list adapter registered with the SkipInvalidElements qualifier, not the
     * plain list adapter.
     */
    private val listOfStopConditionAtSkipInvalidElementsAdapter: JsonAdapter<List<StopCondition>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, StopCondition::class.java),
                    setOf(SkipInvalidElements()), "adStopCondition")

    /**
     * The four Duration keys share this one adapter.
     */
    private val nullableDurationAdapter: JsonAdapter<Duration?> =
            moshi.adapter(Duration::class.java, emptySet(), "selectorTimeout")

    /**
     * The reflected constructor is looked up on the first partial object and then reused. It is
     * volatile so that a reference stored by one thread is visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<AdSelectorConfig>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("AdSelectorConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): AdSelectorConfig {
        var adAdapterConfig: List<AdAdapterConfig>? = null
        var blockConfiguration: BlockConfiguration? = null
        var displayName: String? = null
        var adStopCondition: List<StopCondition>? = null
        var selectorTimeout: Duration? = null
        var adapterLoadTimeout: Duration? = null
        var bannerReloadInterval: Duration? = null
        var bannerRefreshInterval: Duration? = null
        // Bit n starts set and is cleared when the key with option index n is read, even if its
        // value is null. Bits 8 and up are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    adAdapterConfig = listOfAdAdapterConfigAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null property throws here rather than
                    // falling back to a default.
                    if (adAdapterConfig == null) {
                        throw Util.unexpectedNull("adAdapterConfig", "aACs", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    blockConfiguration = nullableBlockConfigurationAdapter.fromJson(reader)
                    // A null value still clears bit 1, so the explicit null goes to the
                    // constructor instead of the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    displayName = stringAdapter.fromJson(reader)
                    if (displayName == null) {
                        throw Util.unexpectedNull("displayName", "i", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    adStopCondition = listOfStopConditionAtSkipInvalidElementsAdapter.fromJson(reader)
                    if (adStopCondition == null) {
                        throw Util.unexpectedNull("adStopCondition", "sCs", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    selectorTimeout = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    adapterLoadTimeout = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    bannerReloadInterval = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    bannerRefreshInterval = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                else -> {  }
            }
        }
        reader.endObject()
        // Equals 0xffffff00 only when all eight low bits were cleared, meaning every key appeared
        // at least once. A repeated key overwrites the earlier value.
        if (mask0 == 0xffffff00.toInt()) {

            // The casts succeed because each non-null branch throws before its bit is cleared if
            // the value is null.
            return AdSelectorConfig(
                adAdapterConfig = adAdapterConfig as List<AdAdapterConfig>,
                blockConfiguration = blockConfiguration,
                displayName = displayName as String,
                adStopCondition = adStopCondition as List<StopCondition>,
                selectorTimeout = selectorTimeout,
                adapterLoadTimeout = adapterLoadTimeout,
                bannerReloadInterval = bannerReloadInterval,
                bannerRefreshInterval = bannerRefreshInterval
            )
        }

        // Example: if only "aACs", "i" and "sCs" appear, mask0 is 0xfffffff2. Bits 1 and 4 to 7
        // stay set, so those properties take their defaults.
        val localConstructor = this.constructorRef
            ?: AdSelectorConfig::class.java.getDeclaredConstructor(List::class.java, BlockConfiguration::class.java,
                    String::class.java, List::class.java, Duration::class.java, Duration::class.java, Duration::class.java,
                    Duration::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Duration::class.java, Duration::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Kotlin's default-argument constructor takes the values, then mask0, then null for the
        // marker. Every argument whose mask bit is set is replaced by its default, including the
        // four after bannerRefreshInterval (bits 8 to 11).
        return localConstructor.newInstance(adAdapterConfig, blockConfiguration, displayName, adStopCondition,
                selectorTimeout, adapterLoadTimeout, bannerReloadInterval, bannerRefreshInterval, 0L, 0L, null, null,
                mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: AdSelectorConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("aACs")
        listOfAdAdapterConfigAdapter.toJson(writer, value_.adAdapterConfig)
        writer.name("bC")
        // Nullable values are written as JSON null, so the key is still written.
        nullableBlockConfigurationAdapter.toJson(writer, value_.blockConfiguration)
        writer.name("i")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("sCs")
        listOfStopConditionAtSkipInvalidElementsAdapter.toJson(writer, value_.adStopCondition)
        writer.name("sTS")
        nullableDurationAdapter.toJson(writer, value_.selectorTimeout)
        writer.name("aLTS")
        nullableDurationAdapter.toJson(writer, value_.adapterLoadTimeout)
        writer.name("bRIS")
        nullableDurationAdapter.toJson(writer, value_.bannerReloadInterval)
        writer.name("bRFIS")
        nullableDurationAdapter.toJson(writer, value_.bannerRefreshInterval)
        writer.endObject()
    }
}
