/*
 * Lists the three categories an external analytics event can belong to.
 */
package com.elvelin.felis.core.analytics.event.external

enum class EventType {
    GAME, REWARDED_VIDEO_IMPRESSION, AD_REVENUE
}
