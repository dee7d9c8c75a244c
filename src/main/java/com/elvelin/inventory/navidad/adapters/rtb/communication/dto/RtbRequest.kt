/*
 * Holds a real-time bidding request that Moshi converts to and from JSON, with @Json renaming
 * fields to short wire keys such as tmax, imp and at. Two internal mergeWith overloads fold more
 * data into an existing request: one takes the union of a string-set field picked by
 * RtbNodeTypeSet, the other deep-merges a map field picked by RtbNodeTypeMap. Each call assigns a
 * new collection to the chosen field rather than changing the old one in place.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable and mutable, so a request can be parsed with keys missing and then
 * filled in by the mergeWith methods.
 */
@JsonClass(generateAdapter = true)
data class RtbRequest(
    var id: String? = null,
    var test: Int? = null,
    @Json(name = "tmax") var maxExchangeTimeMillis: Int? = null,
    var app: Map<String, Any>? = null,
    var device: MutableMap<String, Any>? = null,
    @Json(name = "ext") var extension: MutableMap<String, Any>? = null,
    @Json(name = "imp") var impressions: List<Impression>? = null,
    var user: Map<String, Any>? = null,
    @Json(name = "regs") var regulations: MutableMap<String, Any>? = null,
    var source: Map<String, Any>? = null,
    @Json(name = "site") var site: MutableMap<String, Any>? = null,
    @Json(name = "at") var auctionType: Int? = null,
    @Json(name = "wseat") var seatsWhiteList: Set<String>? = null,
    @Json(name = "bseat") var seatsBlackList: Set<String>? = null,
    @Json(name = "allimps") var allImpressions: Int? = null,
    @Json(name = "cur") var allowedCurrencies: Set<String>? = null,
    @Json(name = "wlang") var languageWhiteList: Set<String>? = null,
    @Json(name = "bcat") var blockedCategories: Set<String>? = null,
    @Json(name = "badv") var blockedAdvertisersByDomain: Set<String>? = null,
    @Json(name = "bapp") var blockedApplications: Set<String>? = null
) {

    /**
     * systemName repeats the JSON key of the matching set field; mergeWith picks the field by enum
     * constant and never reads systemName.
     */
    enum class RtbNodeTypeSet(val systemName: String) {
        W_SEAT("wseat"),
        B_SEAT("bseat"),
        CUR("cur"),
        W_LANG("wlang"),
        B_CAT("bcat"),
        B_ADV("badv"),
        B_APP("bapp")
    }

    /**
     * Same pairing as RtbNodeTypeSet, but for the map-valued fields.
     */
    enum class RtbNodeTypeMap(val systemName: String) {
        APP("app"),
        USER("user"),
        SITE("site"),
        DEVICE("device"),
        SOURCE("source"),
        REGULATIONS("regs"),
        EXTENSIONS("ext")
    }

    /**
     * Keeps entries in first-seen order and drops duplicates, e.g. {"USD"} merged with
     * {"USD","EUR"} gives {"USD","EUR"}, while null merged with an empty set gives null.
     */
    internal fun mergeWith(type: RtbNodeTypeSet, newNode: Set<String>?) {
        when (type) {
            RtbNodeTypeSet.W_SEAT -> this.seatsWhiteList = this.seatsWhiteList mergeWith newNode
            RtbNodeTypeSet.B_SEAT -> this.seatsBlackList = this.seatsBlackList mergeWith newNode
            RtbNodeTypeSet.CUR -> this.allowedCurrencies = this.allowedCurrencies mergeWith newNode
            RtbNodeTypeSet.W_LANG -> this.languageWhiteList = this.languageWhiteList mergeWith newNode
            RtbNodeTypeSet.B_CAT -> this.blockedCategories = this.blockedCategories mergeWith newNode
            RtbNodeTypeSet.B_ADV -> this.blockedAdvertisersByDomain = this.blockedAdvertisersByDomain mergeWith newNode
            RtbNodeTypeSet.B_APP -> this.blockedApplications = this.blockedApplications mergeWith newNode
        }
    }

    // Union of both sets, or null when the union is empty
    private infix fun Set<String>?.mergeWith(otherSet: Set<String>?) = LinkedHashSet<String>().apply {
        addAll(this@mergeWith ?: emptySet())
        addAll(otherSet ?: emptySet())
    }.let { if (it.isNotEmpty()) it else null }?.toSet()

    /**
     * The current map is copied before merging, so the old object is left untouched; if both sides
     * are null the field stays null, but an empty current map with a null newNode stays an empty
     * map.
     */
    internal fun mergeWith(type: RtbNodeTypeMap, newNode: Map<String, Any>?) {
        when (type) {
            RtbNodeTypeMap.APP -> this.app = (this.app?.toMutableMap() mergeNodes newNode)?.toMutableMap()
            RtbNodeTypeMap.USER -> this.user = (this.user?.toMutableMap() mergeNodes newNode)?.toMutableMap()
            RtbNodeTypeMap.SITE -> this.site = (this.site?.toMutableMap() mergeNodes newNode)?.toMutableMap()
            RtbNodeTypeMap.SOURCE -> this.source = (this.source?.toMutableMap() mergeNodes newNode)?.toMutableMap()
            RtbNodeTypeMap.DEVICE -> this.device = (this.device?.toMutableMap() mergeNodes newNode)?.toMutableMap()
            RtbNodeTypeMap.REGULATIONS -> this.regulations = (this.regulations?.toMutableMap() mergeNodes newNode)?.toMutableMap()
            RtbNodeTypeMap.EXTENSIONS -> this.extension = (this.extension?.toMutableMap() mergeNodes newNode)?.toMutableMap()
        }
    }

    // Deep merge: nested maps are merged recursively, any other value overwrites the existing one
    private infix fun MutableMap<String, Any>?.mergeNodes(node1: Map<String, Any>?): MutableMap<String, Any>? {
        // A fresh map is made only when there is something to add, so a null receiver merged with
        // a null or empty node returns null.
        val node0 = if (this.isNullOrEmpty() && !node1.isNullOrEmpty()) mutableMapOf<String, Any>() else this

        node1?.forEach {
            if (it.value is Map<*, *>) {
                // An existing nested value is copied, or replaced by an empty map when absent or
                // not a map, so {"geo":{"lat":1}} merged with {"geo":{"lon":2}} gives
                // {"geo":{"lat":1,"lon":2}}.
                val map0 = (node0?.get(it.key) as? Map<String, Any>)?.toMutableMap() ?: mutableMapOf()
                val map1 = (it.value as? Map<String, Any>) ?: emptyMap()
                node0?.set(it.key, (map0 mergeNodes map1) as Any)
            } else {
                // Non-map values, lists included, replace the existing value outright instead of
                // being combined.
                node0?.set(it.key, it.value)
            }
        }

        return node0
    }
}
