/*
 * Binds the thread statistics collector and performance tracker interfaces to their
 * implementations. Both bindings carry FelisScope, so one instance of each is shared per
 * component.
 */
package com.elvelin.felis.core.di.module

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.performance.PerformanceTracker
import com.elvelin.felis.core.performance.PerformanceTrackerImpl
import com.elvelin.felis.core.threadstatistics.ThreadStatisticsCollector
import com.elvelin.felis.core.threadstatistics.ThreadStatisticsCollectorImpl
import dagger.Binds
import dagger.Module

@Module
interface PerformanceModule {

    @FelisScope
    @Binds
    fun bindThreadStatisticsCollector(
        threadStatisticsCollector: ThreadStatisticsCollectorImpl
    ): ThreadStatisticsCollector

    @FelisScope
    @Binds
    fun bindPerformanceTracker(performanceTracker: PerformanceTrackerImpl): PerformanceTracker
}
