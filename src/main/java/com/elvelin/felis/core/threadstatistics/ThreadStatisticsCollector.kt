/*
 * Contract for gathering a ThreadStatistics snapshot, suspending while it runs.
 */
package com.elvelin.felis.core.threadstatistics

interface ThreadStatisticsCollector {

    suspend fun collect(): ThreadStatistics
}
