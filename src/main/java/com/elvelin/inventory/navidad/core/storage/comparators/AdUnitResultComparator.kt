package com.elvelin.inventory.navidad.core.storage.comparators

import com.elvelin.inventory.navidad.core.storage.AdUnitResult

/**
 * Comparator based on the AdUnitResult.
 * Intended to separate AdAdapter considerations from the internal storage results
 */
fun interface AdUnitResultComparator : Comparator<AdUnitResult>
