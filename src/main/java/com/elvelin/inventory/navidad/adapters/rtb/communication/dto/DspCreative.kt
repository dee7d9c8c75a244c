/*
 * Models a DSP bid creative as a sealed hierarchy in which each variant exposes its ad markup and
 * a BidType. Default reads one html field. DreamBubble and ManualNews each hold optional mraid and
 * vast parts and take their type from whether VAST markup is present. DspCreativeAdapterFactory
 * decides between those two variants.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

sealed class DspCreative {
    abstract val ad: String
    abstract val type: BidType

    @JsonClass(generateAdapter = true)
    data class Default(
        @param:Json(name = "html") val creative: String?,
        // Not part of the JSON; when set it replaces the default MRAID type
        @field:Transient val overrideType: BidType? = null
    ) : DspCreative() {
        /**
         * A missing or null html gives an empty string rather than null.
         */
        override val ad: String
            get() = creative ?: ""
        override val type: BidType
            get() = overrideType ?: BidType.MRAID
    }

    @JsonClass(generateAdapter = true)
    data class DreamBubble(
        @param:Json(name = "mraid") val mraid: ManualNews.Mraid? = null,
        @param:Json(name = "vast") val vast: ManualNews.Vast? = null,
        @param:Json(name = "options") val options: Options? = null
    ) : DspCreative() {
        /**
         * MRAID markup is preferred over VAST, and an empty string is returned when neither is
         * present. For example, mraid null with vast "<VAST/>" gives "<VAST/>".
         */
        override val ad: String
            get() = mraid?.creative ?: vast?.creative ?: ""

        /**
         * An empty vast string counts as absent here, so type falls back to MRAID.
         */
        override val type: BidType
            get() = if (vast?.creative.isNullOrEmpty()) BidType.MRAID else BidType.VAST

        @JsonClass(generateAdapter = true)
        data class Options(
            @param:Json(name = "width") val width: Int? = null,
            @param:Json(name = "height") val height: Int? = null,
            @param:Json(name = "heightScale") val overlayUrl: Double? = null,
        )
    }

    @JsonClass(generateAdapter = true)
    data class ManualNews(
        @param:Json(name = "gridButton") val imageButton: GridButton,
        @param:Json(name = "mraid") val mraid: Mraid? = null,
        @param:Json(name = "video") val vast: Vast? = null,
    ) : DspCreative() {
        override val ad: String
            get() = mraid?.creative ?: vast?.creative ?: ""

        override val type: BidType
            get() = if (vast?.creative.isNullOrEmpty()) BidType.MRAID else BidType.VAST

        @JsonClass(generateAdapter = true)
        data class Mraid(
            @param:Json(name = "html") val creative: String
        )

        @JsonClass(generateAdapter = true)
        data class Vast(
            @param:Json(name = "video") val creative: String
        )

        @JsonClass(generateAdapter = true)
        data class GridButton(
            @param:Json(name = "url") val imageUrl: String,
        )
    }
}
