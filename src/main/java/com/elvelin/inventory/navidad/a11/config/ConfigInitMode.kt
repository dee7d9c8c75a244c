package com.elvelin.inventory.navidad.a11.config

/**
 * ConfigInitMode defines how Inventory A11 initializes its configuration,
 * either from a fixed static source or via remote config.
 */
sealed interface ConfigInitMode {
    /** Static config only */
    data class StaticOnly(val json: String) : ConfigInitMode

    /** Bootstrap config given as JSON */
    data class Bootstrap(val json: String) : ConfigInitMode

    /** Remote-only config; no static JSON provided */
    data object Remote : ConfigInitMode
}
