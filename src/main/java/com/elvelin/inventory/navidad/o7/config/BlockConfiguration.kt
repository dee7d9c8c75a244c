/*
 * Holds a replaceable list of items read from key "mBACs" and exposes only the items whose active
 * flag is true.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlockConfiguration(

    @field:Json(name = "mBACs")

    var blockConfigurationItem: List<BlockConfigurationItem> = emptyList()
)
{
  val activeBlockConfig: List<BlockConfigurationItem>
    get() = blockConfigurationItem.filter { it.active }

  fun updateBlockConfigList(list: List<BlockConfigurationItem>) {
    blockConfigurationItem = list
  }
}
