/*
 * Wraps a performance report, already serialized to a String, and its span name into an analytics
 * event in the performance group.
 */
package com.elvelin.felis.core.performance

import com.elvelin.felis.core.analytics.event.AnalyticsEvent

const val ANALYTICS_GROUP_ID_PERFORMANCE = "performance"

class PerformanceEvent (span: String, performanceReport: String) : AnalyticsEvent (
    groupId = ANALYTICS_GROUP_ID_PERFORMANCE,
    eventId = "native-loading-time",
    data = performanceReport,
    param1 = span
)
