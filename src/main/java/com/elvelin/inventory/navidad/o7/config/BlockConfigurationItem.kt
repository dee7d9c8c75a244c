/*
 * Describes one block under short JSON keys, with an optional adjustment factor and a replaceable
 * list of adapter configs.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlockConfigurationItem(

    @field:Json(name = "mBI")

    val mediationBlockId: String = "",

    @field:Json(name = "mBII")

    val blockImplementationId: String = "",

    @field:Json(name = "c")
    val adjustmentFactor: Double? = null,

    @field:Json(name = "aACs")
    var adAdapterConfig : List<AdAdapterConfig> = emptyList(),

    @field:Json(name = "active")
    var active: Boolean = true,
) {
  /**
   * Filters again on every access, so a list set through updateAdAdapterConfig shows up at once.
   */
  val activeAdAdapterConfig: List<AdAdapterConfig>
    get() = adAdapterConfig.filter { it.active }

  fun updateAdAdapterConfig(list: List<AdAdapterConfig>) {
    adAdapterConfig = list
  }
}
