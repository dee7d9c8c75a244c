/*
 * Declares the analytics entry points: logging typed, external and raw byte-array events, logging
 * only for active groups, a group-activity query, a Firebase app instance id lookup and a
 * parental-mode switch.
 */
package com.elvelin.felis.core.analytics

import com.elvelin.felis.core.analytics.event.AnalyticsEvent
import com.elvelin.felis.core.analytics.event.external.ExternalAnalyticsEvent

interface Analytics {
    fun logEvent(event: AnalyticsEvent)
    fun logEvent(event: ExternalAnalyticsEvent)
    fun logEvent(event: ByteArray)
    fun logEventArray(eventArray: Array<ByteArray>)

    /**
     * This is the replacement named by the deprecated isGroupActive, so the activity check happens
     * inside the tracker.
     */
    fun logEventIfActive(event: AnalyticsEvent)
    /**
     * Error prone, it returns false if config is not loaded yet.
     */
    @Deprecated(message = "Error prone, it returns false if config is not loaded yet", replaceWith = ReplaceWith("logEventIfActive(AnalyticsEvent)"))
    fun isGroupActive(groupId: String): Boolean?

    fun getFirebaseAppInstanceId(): String?

    fun onParentalMode(active: Boolean)
}
