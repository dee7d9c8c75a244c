/*
 * Analytics event in group "settings", id "country-select", carrying the chosen country, possibly
 * null, as its data.
 */
package com.elvelin.felis.core.countrymanager

import com.elvelin.felis.core.analytics.event.AnalyticsEvent

internal class CountrySelectEvent(country: String?) :
    AnalyticsEvent(groupId = "settings", eventId = "country-select", data = country)
