/*
 * Describes an ad event payload that Moshi serialises with a generated adapter, with three nested
 * enums whose getFromString lookups the package's adapters call when reading JSON. Only
 * adSelectorId, requestId and type have no default, so every other field may be missing from the
 * JSON.
 */
package com.elvelin.inventory.navidad.core.events.types

import com.elvelin.sirius.api.ValuationMethod
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdInfoEventData(
    val adSelectorId: String?,
    val requestId: Long,
    val revenuePartner: String? = null,
    val revenueSource: RevenueSource? = null,
    val priceCurrency: String? = null,
    val pricePrecision: PricePrecision? = null,
    val price: String? = null,
    val type: Type,
    @Json(name = "ltv")
    val lifetimeRevenue: String? = null,
    val sequence: Int? = null
) {
    /**
     * Reading accepts any synonym in systemName, but writing always emits the single o7name, so
     * "exact" reads as PRECISE and is written back as "precise".
     */
    enum class PricePrecision(val systemName: Set<String>, val o7name: String) {
        ESTIMATED(setOf("estimated"), "estimated"),
        MANUAL(setOf("manual", "publisher_defined", "publisher_provided"), "manual"),
        PRECISE(setOf("precise", "exact"), "precise"),
        UNKNOWN(setOf("unknown", "undefined"), "unknown");

        fun toApi(): ValuationMethod = when (this) {
            ESTIMATED -> ValuationMethod.ESTIMATED
            MANUAL -> ValuationMethod.PROVIDED
            PRECISE -> ValuationMethod.PRECISE
            UNKNOWN -> ValuationMethod.UNKNOWN
        }

        companion object {
            @JvmStatic
            fun getFromString(value: String?): PricePrecision {
                // Entries are checked in declaration order, and the match is case-sensitive, so
                // "Exact" or null matches nothing and falls through to UNKNOWN.
                for (precision in entries) {
                    if (value in precision.systemName) return precision
                }
                return UNKNOWN
            }
        }
    }

    enum class RevenueSource(val systemName: String) {
        A11RANKS("a11ranks"),
        A11HB("a11hb"),
        PARTNER("partner");

        companion object {
            @JvmStatic
            fun getFromString(value: String?): RevenueSource {
                for (source in entries) {
                    if (source.systemName == value) return source
                }
                // Unlike the other two lookups there is no fallback: a null or unknown value
                // throws, which fails the JSON read.
                throw NoSuchElementException("Collection contains no element matching the predicate.")
            }
        }
    }

    enum class Type(val systemName: String) {
        IMPRESSION_EVENT("impression_event");

        companion object {
            @JvmStatic
            fun getFromString(value: String?): Type {
                for (tp in Type.entries) {
                    if (tp.systemName == value) return tp
                }
                // With only one entry, every input, null included, resolves to IMPRESSION_EVENT.
                return IMPRESSION_EVENT
            }
        }
    }
}
