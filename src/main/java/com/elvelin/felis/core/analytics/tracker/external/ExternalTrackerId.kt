/*
 * Identifies each tracker; the names also form preference keys.
 */
package com.elvelin.felis.core.analytics.tracker.external

enum class ExternalTrackerId {
    AppsFlyer, Firebase, Singular, HuaweiAnalytics, TiktokApplog, TiktokDatalink, TrackingIO
}
