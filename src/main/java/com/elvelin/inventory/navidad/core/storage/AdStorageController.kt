package com.elvelin.inventory.navidad.core.storage

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultComparator
import kotlinx.coroutines.flow.Flow

/**
 * Thread-safe in-memory ad store that tracks [AdUnitResult] lifecycle state.
 *
 * Entries are retrieved via [retrieveAdResult] / [retrieveAdResults]
 * (which exclude [AdUnitResultStates.EXPIRED] entries) and updated via
 * [onUpdateAdUnitResult]. [addAdCallResult] keeps a still usable entry for the same
 * adapter, only acknowledges an already expired one, and otherwise drops stale
 * [READY], [COMPLETED] and [EXPIRED] entries and appends a fresh [AdUnitResult].
 *
 * Reactive events are emitted on three flows:
 *   [onResultAdded] — fired after an entry is appended
 *   [onResultConsumed] — fired when an entry's provider ID is consumed or expired
 *   [onResultChanged] — fired when an update without a result arrives while no loaded entry is stored
 */
interface AdStorageController {
    /**
     * Counts only entries whose isLoaded is true, not every stored entry.
     */
    val storageSize: Int
    /**
     * Read-only view of every entry, expired ones included.
     */
    val storage: List<AdUnitResult>

    val onResultAdded: Flow<AdResultEvent.Added>
    val onResultConsumed: Flow<AdResultEvent.Consumed>
    val onResultChanged: Flow<AdResultEvent.Changed>

    fun addAdResult(adResult: AdUnitResult)
    fun createAndAddAdResult(adAdapter: AdAdapter)
    /**
     * The onConsumed callback fires at most once per stored entry, and never while the store's
     * lock is held.
     */
    fun addAdCallResult(adAdapter: AdAdapter, onConsumed: () -> Unit)
    /**
     * A null argument means an update without a result; that is the only case that can emit
     * onResultChanged.
     */
    fun onUpdateAdUnitResult(adUnitResult: AdUnitResult?)
    /**
     * When adAdapterId is null, every non-expired entry with the matching selection is expired.
     */
    fun expireAdResultForSelection(selectionId: Long, adAdapterId: String?)
    fun expireConsumedResultsForAdapter(adapter: AdAdapter)

    /**
     * Returns the first non-expired ad result in the order given by [comparator],
     * or `null` if none is available.
     */
    fun retrieveAdResult(comparator: AdUnitResultComparator?): AdUnitResult?

    /**
     * Returns all non-expired ad results ordered using [comparator], or `null` if none is available.
     */
    fun retrieveAdResults(comparator: AdUnitResultComparator?): List<AdUnitResult>?
    fun getStorageSizeForAdapter(adapter: AdAdapter): Int
    /**
     * Unlike the retrieve methods, this also counts EXPIRED entries when asked for that state.
     */
    fun getAdResultCount(state: AdUnitResultStates): Int

    /** Event types for the three event flows on this controller. */
    sealed interface AdResultEvent {
        /** A new [AdUnitResult] was appended to the store. */
        data object Added : AdResultEvent

        /** An entry for [adProviderId] was consumed or expired. */
        data class Consumed(val adProviderId: String) : AdResultEvent

        /** An update without a result arrived while the store holds no loaded entry. */
        data object Changed : AdResultEvent
    }
}
