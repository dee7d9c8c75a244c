/*
 * A tracker is loaded with an Android Context and logs events either unconditionally or only when
 * their group is active.
 */
package com.elvelin.felis.core.analytics.tracker

import android.content.Context
import com.elvelin.felis.base.loader.Loadable
import com.elvelin.felis.core.analytics.event.AnalyticsEvent

interface AnalyticsTracker : Loadable<Context> {
    fun logEvent(event: AnalyticsEvent)
    fun logEventIfActive(event: AnalyticsEvent)
    fun isGroupActive(groupId: String): Boolean
}
