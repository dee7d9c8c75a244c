package com.elvelin.inventory.navidad.core.yieldoptimizer.config

/**
 * Familia de estado del descubrimiento de precio.
 */
enum class PriceDiscoveryStateFamily {
    /**
     * Order matters if any code relies on ordinal values or declaration order.
     */
    HYBRID,
    DYNAMIC,
    NONE
}
