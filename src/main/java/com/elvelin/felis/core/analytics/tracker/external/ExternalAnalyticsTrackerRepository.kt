/*
 * Persistence contract for trackers: it records which events each tracker has already logged and
 * keeps a running video impression count.
 */
package com.elvelin.felis.core.analytics.tracker.external

import com.elvelin.felis.core.analytics.event.external.ExternalAnalyticsEvent

interface ExternalAnalyticsTrackerRepository {
    fun isEventLoggedForTracker(event: ExternalAnalyticsEvent, trackerId: ExternalTrackerId): Boolean

    fun markEventAsLoggedForTracker(event: ExternalAnalyticsEvent, trackerId: ExternalTrackerId)

    fun addAndGetVideoImpressionCount(): Int

    companion object {
        const val PREFS_KEY_VIDEO_COUNT = "videoCount"
    }
}
