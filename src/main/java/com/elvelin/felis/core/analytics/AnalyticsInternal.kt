package com.elvelin.felis.core.analytics

import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker

/**
 * Interface to be implemented by class that holds event trackers.
 */
interface AnalyticsInternal : Analytics {
    /**
     * Passes a null primary tracker to keep only external trackers; queued commands are then
     * consumed and discarded.
     */
    fun setTrackers(primaryTracker: AnalyticsTracker?, externalTrackerList: List<ExternalAnalyticsTracker>)

    companion object {
        // Rewarded video impression counts at which a count event is sent to external trackers
        val impressionCountList = listOf(5, 10, 15, 25)
    }
}
