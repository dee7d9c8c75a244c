/*
 * Builds AppLovin payload settings from a loosely typed map, turning each value into a string and
 * then parsing it, with defaults for missing or unparseable values.
 */
package com.elvelin.inventory.navidad.adapters.applovin.payloads

data class ApplovinPayloadData(
    var adRequestTimeoutSeconds: Int,
    var maxCap: Int,
    val disableAdaptiveBanners: Boolean? = false,
){
    companion object{
        private const val timeoutSecondsDefault = 10
        /**
         * A Double 15.0 becomes "15.0", which toIntOrNull rejects, so the timeout falls back to
         * 10; "dAB" must be exactly "true" or "false", otherwise it is null.
         */
        fun makeFrom(map: Map<String, Any?>?) = ApplovinPayloadData(
            adRequestTimeoutSeconds = map?.get("adRequestTimeout")?.toString()?.toIntOrNull() ?: timeoutSecondsDefault,
            maxCap = map?.get("maxCap")?.toString()?.toIntOrNull() ?: 0,
            disableAdaptiveBanners = map?.get("dAB")?.toString()?.toBooleanStrictOrNull(),
        )
    }
}
