/*
 * Builds placement settings from a string map, turning a missing zone or SDK key into an empty
 * string.
 */
package com.elvelin.inventory.navidad.adapters.applovin.placements

internal data class ApplovinPlacementData(
    var zoneId: String,
    var sdkKey: String,
    var caching: Boolean,
    var isAutoRetryEnabled: Boolean,
){
    companion object{
        /**
         * Caching needs exactly "1", while auto-retry stays on unless the value is exactly "0", so
         * an absent key turns auto-retry on and caching off.
         */
        fun makeFrom(map: Map<String, String>) = ApplovinPlacementData(
            zoneId = map["zoneId"].orEmpty(),
            sdkKey = map["sdkKey"].orEmpty(),
            caching = map["caching"] == "1",
            isAutoRetryEnabled = map["autoRetry"] != "0",
        )
    }
}
