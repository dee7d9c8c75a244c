package com.elvelin.inventory.navidad.core.common

// For keys present in both maps, reduce gets the value from other first and the existing value second.
internal fun <K, V> Map<K, V>.mergeReduce(
    other: Map<K, V>,
    reduce: (V, V) -> V = { _, existing -> existing }
): Map<K, V> {
    val result = LinkedHashMap<K, V>(size + other.size)
    result.putAll(this)
    for ((key, value) in other) {
        // A key missing from the receiver takes other's value; a key in both maps gets the reduced
        // value, so by default the receiver's value wins.
        result[key] = result[key]?.let { reduce(value, it) } ?: value
    }
    return result
}

/**
 * Pairs with a null key or value are dropped; a duplicate key keeps the last pair.
 */
internal fun <K, V> mapOfNotNull(vararg pairs: Pair<K?, V?>): Map<K, V> {
    return pairs.mapNotNull {
        if (it.first != null && it.second != null) it.first!! to it.second!! else null
    }.toMap()
}
