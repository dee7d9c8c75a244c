package com.elvelin.inventory.navidad.core.storage

import com.elvelin.inventory.navidad.core.adapters.AdAdapter

import java.math.BigDecimal

import timber.log.Timber

/**
 * Container for an [AdAdapter] and the result from an instance of a results collection.
 *
 * The result also contains the state of the ad within the [AdUnitResult].
 *
 * Internal use only.
 */
open class AdUnitResult constructor(open val adAdapter: AdAdapter) {
    var state: AdUnitResultStates = AdUnitResultStates.READY
    var shownTimeInterval: Long = 0
        protected set

    /**
     * Rank is an alternative value to the internal score, which is Price Discovery results that
     * can be set externally to reorder AdUnitResults in a collection.
     */
    var rank: BigDecimal? = null

    /**
     * Updates the [shownTimeInterval] to mark it as defunct to avoid repeat showing the same adapter
     * when it potentially may still be considered "ready" (which also is mutable)
     */
    open fun updateShownTimeInterval(timeInterval:Long){
        Timber.v("${adAdapter.adProviderId} updateShownTimeInterval(timeInterval) - Entry")
        // Any showing expires the entry, whatever its earlier state, so it stops counting as
        // ready.
        state = AdUnitResultStates.EXPIRED
        shownTimeInterval = timeInterval
        Timber.v("${adAdapter.adProviderId} updateShownTimeInterval() - Exit($state)")
    }

    /** Determines the loaded state based on the adapter requirements */
    fun isLoaded(): Boolean {
        // A null state list from the adapter counts as not loaded, never as an error.
        return adAdapter.storageLoadedStates?.contains(state) ?: false
    }

    /** Determines the invalid load state based on the adapter requirements */
    fun isLoadInvalid(): Boolean {
        // A null list means no state is treated as an invalid load.
        return adAdapter.storageLoadInvalidStates?.contains(state) ?: false
    }

    override fun toString(): String {
        return "AdUnitResult(adProviderId=${adAdapter.adProviderId}, state=${state.name}, shownTimeInterval=$shownTimeInterval"
    }
}
