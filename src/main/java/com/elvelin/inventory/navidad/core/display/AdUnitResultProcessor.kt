/*
 * Receives an ad unit's result after the controller sets its state; the result may be null.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.storage.AdUnitResult

interface AdUnitResultProcessor {
    fun onUpdateAdUnitResult(adUnit: AdUnits, adUnitResult: AdUnitResult?)
}
