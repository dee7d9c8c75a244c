package com.elvelin.inventory.navidad.core.selection

/**
 * Gets the current timestamp in milliseconds.
 */
internal fun timestamp(): Long {
    return System.currentTimeMillis()
}

/**
 * Gets a short timestamp: the current timestamp modulo 10,000,000.
 */
internal fun shortTimestamp(): Long {
    // Keeps only the last seven digits, so values wrap to zero every 10,000,000 ms; for example
    // 1,234,567,890,123 gives 7,890,123.
    return timestamp() % 10_000_000
}
