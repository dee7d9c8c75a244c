/*
 * Reads and writes YieldOptimizerConfig as a JSON object with the keys aACs, cC and pDC, passing
 * each value to the Moshi adapter for its type. fromJson records which keys appeared in a bit
 * mask. If all three appeared it calls the constructor directly. Otherwise it calls the Kotlin
 * default-argument constructor, so absent keys take their declared defaults. That constructor is
 * looked up by reflection on first need and kept in constructorRef for later calls.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class YieldOptimizerConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YieldOptimizerConfig>() {
  /**
   * The index order here fixes the branch numbers in fromJson: 0 is aACs, 1 is cC and 2 is pDC.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aACs", "cC", "pDC")

  private val listOfAdCallConfigAdapter: JsonAdapter<List<AdCallConfig>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdCallConfig::class.java),
      emptySet(), "adAdapterConfigs")

  private val cacherConfigAdapter: JsonAdapter<CacherConfig> = moshi.adapter(CacherConfig::class.java,
      emptySet(), "cacherConfig")

  private val priceDiscoveryConfigAdapter: JsonAdapter<PriceDiscoveryConfig> =
      moshi.adapter(PriceDiscoveryConfig::class.java, emptySet(), "priceDiscoveryConfig")

  @Volatile
  private var constructorRef: Constructor<YieldOptimizerConfig>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("YieldOptimizerConfig").append(')')
   }

  public override fun fromJson(reader: JsonReader): YieldOptimizerConfig? = reader.run {
    var adAdapterConfigs: List<AdCallConfig>? = null
    var cacherConfig: CacherConfig? = null
    var priceDiscoveryConfig: PriceDiscoveryConfig? = null
    // All bits start set, and bit n is cleared when option n is read, so any bit still set marks a
    // parameter left to its default.
    var mask0 = -1
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // An explicit JSON null throws here instead of falling back to the default, and a
          // repeated key simply overwrites the earlier value.
          adAdapterConfigs = listOfAdCallConfigAdapter.fromJson(this@run) ?: throw
              Util.unexpectedNull("adAdapterConfigs", "aACs", this@run)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          cacherConfig = cacherConfigAdapter.fromJson(this@run) ?: throw
              Util.unexpectedNull("cacherConfig", "cC", this@run)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          priceDiscoveryConfig = priceDiscoveryConfigAdapter.fromJson(this@run) ?: throw
              Util.unexpectedNull("priceDiscoveryConfig", "pDC", this@run)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // The value -1 with its low three bits cleared equals 0xfffffff8, which means every key was
    // seen and no default is needed.
    if (mask0 == 0xfffffff8.toInt()) {
      return@run YieldOptimizerConfig(
        adAdapterConfigs = adAdapterConfigs!!,
        cacherConfig = cacherConfig!!,
        priceDiscoveryConfig = priceDiscoveryConfig!!
      )
    }
    // For example, if only cC is present the mask is 0xfffffffd. Bits 0 and 2 stay set, so the
    // constructor fills adAdapterConfigs and priceDiscoveryConfig from their defaults and ignores
    // the null arguments passed for them.
    val localConstructor: Constructor<YieldOptimizerConfig> = this@YieldOptimizerConfigJsonAdapter.constructorRef ?:
        YieldOptimizerConfig::class.java.getDeclaredConstructor(List::class.java,
        CacherConfig::class.java, PriceDiscoveryConfig::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@YieldOptimizerConfigJsonAdapter.constructorRef = it }
    return@run localConstructor.newInstance(
        adAdapterConfigs,
        cacherConfig,
        priceDiscoveryConfig,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: YieldOptimizerConfig?): Unit = writer.run {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    name("aACs")
    listOfAdCallConfigAdapter.toJson(this@run, value_.adAdapterConfigs)
    name("cC")
    cacherConfigAdapter.toJson(this@run, value_.cacherConfig)
    name("pDC")
    priceDiscoveryConfigAdapter.toJson(this@run, value_.priceDiscoveryConfig)
    endObject()
  }
}
