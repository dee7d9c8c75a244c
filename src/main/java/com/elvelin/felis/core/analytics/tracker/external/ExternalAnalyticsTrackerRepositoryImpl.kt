/*
 * Stores the repository state in the app's shared preferences. The preferences are resolved lazily
 * on first use, not at injection. Logged-event flags and the video count are separate keys in that
 * one store.
 */
package com.elvelin.felis.core.analytics.tracker.external

import android.content.SharedPreferences
import androidx.core.content.edit
import com.elvelin.felis.core.analytics.event.external.ExternalAnalyticsEvent
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.util.getBooleanSafe
import com.elvelin.felis.core.util.getIntSafe
import dagger.Lazy
import javax.inject.Inject

class ExternalAnalyticsTrackerRepositoryImpl @Inject constructor(
    @AppPreferences private val sharedPreferences: Lazy<SharedPreferences>
) : ExternalAnalyticsTrackerRepository {
    override fun isEventLoggedForTracker(event: ExternalAnalyticsEvent, trackerId: ExternalTrackerId): Boolean =
        sharedPreferences.get().getBooleanSafe(getEventPrefersKey(event, trackerId), false)

    override fun markEventAsLoggedForTracker(event: ExternalAnalyticsEvent, trackerId: ExternalTrackerId) {
        sharedPreferences.get().edit {
            putBoolean(getEventPrefersKey(event, trackerId), true)
        }
    }

    /**
     * The key is the tracker id, an underscore, then the event name, for example Singular_
     * followed by the name. A missing key reads as false, so each pair starts unlogged.
     */
    private fun getEventPrefersKey(event: ExternalAnalyticsEvent, trackerId: ExternalTrackerId) = "${trackerId}_${event.name}"

    /**
     * A missing count reads as 0, so the first call stores and returns 1 and the second returns 2.
     */
    override fun addAndGetVideoImpressionCount(): Int {
        val videoCount = sharedPreferences.get().getIntSafe(ExternalAnalyticsTrackerRepository.PREFS_KEY_VIDEO_COUNT, 0) + 1
        sharedPreferences.get().edit {
            putInt(ExternalAnalyticsTrackerRepository.PREFS_KEY_VIDEO_COUNT, videoCount)
        }

        return videoCount
    }
}
