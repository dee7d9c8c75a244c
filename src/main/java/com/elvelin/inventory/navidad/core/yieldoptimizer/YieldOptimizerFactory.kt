package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.o7.config.AdUnit
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Creates and keeps one [YieldOptimizer] per ad unit id, so repeated
 * [createInstance] calls for the same ad unit return the same instance.
 */
@Singleton
class YieldOptimizerFactory @Inject constructor(
    private val adAdapterRegistry: AdAdapterRegistry,
    private val cacherConfigurationFactory: CacherConfigurationFactory,
    private val taskExecutorService: TaskExecutorService,
    private val appLifecycleProvider: AppLifecycleProvider,
    private val lifecycleTelemetry: LifecycleTelemetryService,
) {
    /** Running optimizers keyed by ad unit id. */
    private val instancesByAdUnitId = ConcurrentHashMap<String, DefaultYieldOptimizer>()

    fun createInstance(
        adUnit: AdUnit,
    ): YieldOptimizer {
        // Instances are keyed by the inner ad unit id. Two AdUnit objects with the same id share
        // one optimizer whatever their other fields are.
        val id = adUnit.adUnit.id

        // ConcurrentHashMap.getOrPut can run the factory lambda more than once under a race. Only
        // one result is stored and returned, but a losing DefaultYieldOptimizer may still be
        // constructed.
        return instancesByAdUnitId.getOrPut(id) {
            DefaultYieldOptimizer(
                adAdapterRegistry = adAdapterRegistry,
                cacherConfigurationFactory = cacherConfigurationFactory,
                adLoaderFactory = DefaultYieldOptimizer.productionAdLoaderFactory(
                    taskExecutorService = taskExecutorService
                ),
                cacherFactory = DefaultYieldOptimizer.productionCacherFactory(
                    parentScope = taskExecutorService.scope,
                    appLifecycleProvider = appLifecycleProvider,
                    lifecycleTelemetry = lifecycleTelemetry
                )
            )
        }
    }

    fun shutdown(
        adUnitId: String,
    ) {
        // Removing the entry before calling shutdown means a later createInstance for this id
        // builds a fresh optimizer and never returns the stopped one.
        instancesByAdUnitId.remove(adUnitId)?.shutdown()
        // Eviction runs even when no optimizer was registered for the id.
        cacherConfigurationFactory.evict(adUnitId = adUnitId)
    }

    /**
     * Tears down every running optimizer and drops all cached factory
     * state.
     */
    fun shutdownAll() {
        // Snapshot the values before iterating.
        instancesByAdUnitId.values.toList().forEach(DefaultYieldOptimizer::shutdown)
        // An optimizer created concurrently after the snapshot is cleared without shutdown being
        // called on it.
        instancesByAdUnitId.clear()
        cacherConfigurationFactory.evictAll()
    }
}
