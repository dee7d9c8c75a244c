/*
 * Holds one RTB impression with its JSON key names, and merges map-valued ext sections from
 * another source into its own ext through mergeExtWith.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.elvelin.inventory.navidad.core.common.mergeReduce
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Impression(
    @Json(name = "id") var id: String? = null,
    @Json(name = "banner") var banner: Banner? = null,
    @Json(name = "video") var video: Video? = null,
    @Json(name = "tagid") var tagId: String? = null,
    @Json(name = "instl") var isInterstitial: Int? = null,
    @Json(name = "rwdd") var isRewarded: Int? = null,
    @Json(name = "bidfloor") var bidFloor: Double? = null,
    @Json(name = "ext") var extensionMap: MutableMap<String, Any?>? = null
) {
    // Only the ext entries whose values are themselves maps
    val extMapOfMap: Map<String, Map<String, Any?>>
        get() = extensionMap?.mapNotNull { (k, v) ->
            val map = (v as? Map<String, Any?>)
            // The cast checks only that v is a Map, not its key or value types, so entries with
            // non-map values are left out.
            return@mapNotNull if (map != null) {
                k to map
            } else {
                null
            }
        }?.toMap() ?: emptyMap()

    fun mergeExtWith(otherExt: Map<String, Map<String, Any?>>) {
        // Only extMapOfMap is merged, so ext entries whose values are not maps are lost here;
        // where the lambda joins two inner maps, a key in both takes the value from its second
        // argument.
        extensionMap = extMapOfMap.mergeReduce(
            // Empty entries are dropped, except for "adforce"
            otherExt.filter { (k, v) ->
                if (v.isEmpty() && k != "adforce") {
                    // For example, {"a": {}, "adforce": {}} keeps only "adforce".
                    return@filter false
                }
                return@filter true
            }
        ) { thisMap, otherMap ->
            thisMap + otherMap
        }.toMutableMap()
    }
}
