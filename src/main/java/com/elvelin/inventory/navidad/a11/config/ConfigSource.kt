package com.elvelin.inventory.navidad.a11.config

/**
 * Enum indicating where the config was sourced from.
 */
enum class ConfigSource {
    /**
     * NONE is the default source in ConfigState, used while config is still null.
     */
    NONE,
    STATIC,
    CACHED,
    REMOTE
}
