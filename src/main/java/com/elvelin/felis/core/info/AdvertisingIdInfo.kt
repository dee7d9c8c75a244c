/*
 * Holds one advertising ID lookup result: a nullable ID plus the limit-ad-tracking flag.
 */
package com.elvelin.felis.core.info

data class AdvertisingIdInfo(
    val id: String?,
    val isLimitAdTrackingEnabled: Boolean
)
