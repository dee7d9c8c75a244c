/*
 * Base for strategies that leave selection to the storage controller. retrieveAd passes the
 * subclass's comparator to retrieveAdResult, so a subclass only chooses the ordering.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResult
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultComparator

abstract class BaseAdDisplayStrategy(protected val adStorageController: AdStorageController) : AdDisplayStrategy {
    override fun retrieveAd(): AdUnitResult? {
        return adStorageController.retrieveAdResult(adUnitResultComparator)
    }

    abstract val adUnitResultComparator: AdUnitResultComparator
}
