/*
 * Holds one ad unit's settings under short JSON keys. Every property has a default, so absent keys
 * are accepted. It also combines its name and type string into an AdUnits value.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.MissingResourceException
import kotlin.time.Duration

@JsonClass(generateAdapter = true)
data class AdUnit(

    @Json(name = "aSCs")
    val adSelectorConfigs: Map<String, AdSelectorConfig> = mapOf(),

    @Json(name = "dS")
    val displayStrategy: DisplayStrategy = DisplayStrategy(),

    @Json(name = "i")
    val displayName: String = "",

    @Json(name = "t")
    val type: String = "",

    @Json(name = "rLIS")
    val retryLoadInterval: Duration? = null,

    @Json(name = "lOFS")
    val loadOnFirstSession: Boolean? = false,

    @Json(name = "yOC")
    val yieldOptimizerConfig: YieldOptimizerConfig? = null
)
{

     /**
      * Computed on every access rather than stored. Throws MissingResourceException whenever
      * AdTypes.resolveFrom returns null for type.
      */
     val adUnit : AdUnits get() {
          val unit = displayName
          val type = AdTypes.resolveFrom(this.type) ?: throw MissingResourceException(
                  "AdTypes with name ${this.type} could not be mapped to AdTypes enum item.", null, null
          )
          return AdUnits(unit, type)
     }
}
