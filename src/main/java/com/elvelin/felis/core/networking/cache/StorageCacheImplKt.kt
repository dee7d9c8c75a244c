package com.elvelin.felis.core.networking.cache

/**
 * Represents the maximum amount of data the storage cache can store.
 */
private const val DEFAULT_MAX_SIZE = 1024L * 1024 * 20

/**
 * Metadata key used to determine if the entry can be deleted.
 */
private const val METADATA_KEEP_FOREVER = "keep"
