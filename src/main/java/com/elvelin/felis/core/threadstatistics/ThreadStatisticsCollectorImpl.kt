/*
 * Takes a snapshot of every live thread on the injected default dispatcher, labels each thread
 * with ThreadIdentifier, and counts the labels into a ThreadStatistics.
 */
package com.elvelin.felis.core.threadstatistics

import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class ThreadStatisticsCollectorImpl @Inject constructor(
    private val threadIdentifier: ThreadIdentifier,
    @DefaultCoroutineDispatcher private val defaultDispatcher: CoroutineDispatcher,
) : ThreadStatisticsCollector {

    override suspend fun collect(): ThreadStatistics {
        return withContext(defaultDispatcher) {
            val threads = Thread.getAllStackTraces()
            // Checks for cancellation after the snapshot and before classification starts.
            ensureActive()
            val categories = threads.keys
                .map { thread -> threadIdentifier.getThreadCategory(thread) }
                .groupingBy { it }
                .eachCount()
            // totalCount equals the sum of the category counts, so two "binder" threads and one
            // "other" give 3 and {binder=2, other=1}.
            return@withContext ThreadStatistics(threads.size, categories)
        }
    }
}
