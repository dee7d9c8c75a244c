package com.elvelin.inventory.navidad.core.yieldoptimizer

import java.math.BigDecimal

/**
 * Extracts the `floor_price` numeric value from the SDK namespace in params.
 *
 * The value may arrive as different types (String, Double, Long, etc.);
 * this function normalizes it to BigDecimal.
 *
 * @receiver The params map containing the SDK configuration
 * @return The floor price as BigDecimal, or null if not present or invalid
 */
fun Map<String, Any?>?.getFloorPrice(): BigDecimal? {
    // A missing params map, a missing namespace entry or a namespace value that is not a map all
    // yield null rather than throwing.
    val namespaceMap = this?.get("elvelin") as? Map<*, *>
    return (namespaceMap?.get("floor_price"))?.toBigDecimalOrNull()
}

/**
 * Converts various numeric and string types to BigDecimal.
 *
 * Supports conversion from:
 * - BigDecimal (returned as-is)
 * - Int, Long (converted via BigDecimal.valueOf)
 * - Float, Double (converted via string constructor to avoid precision loss)
 * - String (parsed if valid numeric format)
 *
 * @receiver Any object that may represent a numeric value
 * @return BigDecimal representation, or null if conversion fails
 */
private fun Any.toBigDecimalOrNull(): BigDecimal? {
    // Any other type, such as Short or a nested map, gives null. A String that BigDecimal cannot
    // parse, like "abc" or "", also gives null instead of throwing.
    return when (this) {
        is BigDecimal -> this
        is Int -> BigDecimal.valueOf(this.toLong())
        is Long -> BigDecimal.valueOf(this)
        is Float -> BigDecimal(this.toString())   // evita errores de representación
        is Double -> BigDecimal(this.toString())  // idem
        is String -> runCatching { BigDecimal(this) }.getOrNull()
        else -> null
    }
}
