package com.elvelin.inventory.navidad.a11.config

import com.elvelin.inventory.navidad.o7.config.InventoryConfig

/**
 * The current config together with its source and whether it is provisional.
 */
data class ConfigState(
    val config: InventoryConfig? = null,
    val source: ConfigSource = ConfigSource.NONE,
    val isProvisional: Boolean = false
)
