/*
 * Lazily keeps one shared running controller per AdUnits key for the whole process, never evicted.
 */
package com.elvelin.inventory.navidad.core.registry

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.common.running.AtomicComponentRunningController
import com.elvelin.inventory.navidad.core.common.running.ComponentRunningController

import java.util.concurrent.ConcurrentHashMap

object ComponentRunningControllerRegistry {
    private val cache = ConcurrentHashMap<AdUnits, ComponentRunningController>()

    /**
     * Locking around getOrPut makes the builder run at most once per key, so all callers with
     * equal AdUnits share one controller.
     */
    @Synchronized
    fun getController(adUnit: AdUnits): ComponentRunningController =
        cache.getOrPut(adUnit) {
            AtomicComponentRunningController()
        }
}
