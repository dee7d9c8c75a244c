/*
 * Holds navidadAnalyticsUrlProviderList, a list of URL strings that may be null.
 */
package com.elvelin.felis.core.config.domain

data class ServiceUrls(
    val navidadAnalyticsUrlProviderList: List<String>?,
) {
}
