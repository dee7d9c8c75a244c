/*
 * A strategy picks one stored ad result, or null, and reports its own name.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.navidad.core.storage.AdUnitResult

interface AdDisplayStrategy {
    fun retrieveAd(): AdUnitResult?
    val name: AdDisplayStrategies
}
