/*
 * Forwards each result update, null included, to the storage controller the registry returns for
 * that ad unit. The class is open for subclassing.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.core.storage.AdUnitResult

open class BaseAdUnitResultProcessor(private val adStorageControllerRegistry: AdStorageControllerRegistry) : AdUnitResultProcessor {
    override fun onUpdateAdUnitResult(adUnit: AdUnits, adUnitResult: AdUnitResult?) {
        adStorageControllerRegistry.getInstance(adUnit).onUpdateAdUnitResult(adUnitResult)
    }
}
