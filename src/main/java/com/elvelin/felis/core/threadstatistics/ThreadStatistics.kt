/*
 * Snapshot of the total thread count and per-category thread counts.
 */
package com.elvelin.felis.core.threadstatistics

data class ThreadStatistics(
    val totalCount: Int,
    val categories: Map<String, Int>
)
