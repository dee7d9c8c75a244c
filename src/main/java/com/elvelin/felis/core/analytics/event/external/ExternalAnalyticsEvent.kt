/*
 * Defines a closed set of external events. Each one fixes its category, name and optional
 * key-value payload in its constructor, so code that handles them can match on every subclass
 * exhaustively. Names and keys come from the file-private constants below.
 */
package com.elvelin.felis.core.analytics.event.external

import java.util.Locale

sealed class ExternalAnalyticsEvent(
    val type: EventType,
    val name: String,
    val valueMap: Map<String, Any>?
) {
    /**
     * The quantity is stored as the string "1", not a number.
     */
    class RewardedVideoImpressionEvent : ExternalAnalyticsEvent(
        EventType.REWARDED_VIDEO_IMPRESSION,
        EVENT_REWARDED_VIDEO_VIEW,
        mapOf(KEY_AF_QUANTITY to "1")
    )

    /**
     * The name is built by formatting the count into a template, so a count of 5 gives
     * rewarded_video_5_views. The English locale keeps the digits ASCII, and this event has no
     * payload.
     */
    class RewardedVideoImpressionCountEvent(
        val count: Int
    ) : ExternalAnalyticsEvent(
        EventType.REWARDED_VIDEO_IMPRESSION,
        String.format(Locale.ENGLISH, EVENT_REWARDED_VIDEO_VIEW_COUNT, count),
        null
    )

    /**
     * The payload keeps price as a Double and the other two values as strings.
     */
    class AdRevenueEvent(
        val price: Double,
        val currency: String,
        val adUnitName: String
    ) : ExternalAnalyticsEvent(
        EventType.AD_REVENUE,
        EVENT_AD_REVENUE,
        mapOf(KEY_PRICE to price, KEY_CURRENCY to currency, KEY_AD_UNIT_NAME to adUnitName)
    )
}

private const val EVENT_REWARDED_VIDEO_VIEW = "rewarded_video_view"
private const val EVENT_REWARDED_VIDEO_VIEW_COUNT = "rewarded_video_%d_views"
private const val EVENT_AD_REVENUE = "ad_revenue"
private const val KEY_AF_QUANTITY = "af_quantity"
private const val KEY_PRICE = "price"
private const val KEY_CURRENCY = "currency"
private const val KEY_AD_UNIT_NAME = "adUnitName"
