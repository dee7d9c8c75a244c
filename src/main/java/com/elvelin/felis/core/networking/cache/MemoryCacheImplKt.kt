package com.elvelin.felis.core.networking.cache

/**
 * Represents the maximum amount of values the LRU cache can cache.
 */
internal const val MAX_ENTRIES = 50
