/*
 * Moshi models of a real-time-bidding response: a top-level envelope holds seat bids, each seat
 * holds bids, and each bid carries markup, price, size and a nested extension. The generated
 * adapters fill in the Kotlin defaults when a key is absent, so most fields deserialize as empty
 * strings, zeros or empty lists rather than failing. A bid's creative is obtained lazily by
 * Base64-decoding `adm`, parsing the result as a `DspCreative`, and falling back to
 * `DspCreative.Default` or to the raw text. A seat chooses its winning bid from the prebid
 * targeting data, and the bid type is read from that winning bid.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Only `seatBid` holds bids; `ext` keeps the response-level debug, error and timing data.
 */
@JsonClass(generateAdapter = true)
data class RtbResponseBody(
    @Json(name = "cur") val cur: String = "",
    @Json(name = "ext") val ext: MutableMap<String, Any>? = null,
    @Json(name = "id") val id: String = "",
    @Json(name = "bidid") val bidId: String? = null,
    @Json(name = "seatbid") val seatBid: List<SeatBid> = emptyList(),
) {
    @JsonClass(generateAdapter = true)
    data class SeatBid(
        @Json(name = "bid") val bid: List<Bid> = emptyList(),
        @Json(name = "seat") val seat: String = "",
    ) {
        /**
         * Only `expDuration` and `ext` take part in the derived properties below, together with
         * `adm`.
         */
        @JsonClass(generateAdapter = true)
        data class Bid(
            @Json(name = "adm") val adm: String? = null,
            @Json(name = "adomain") val aDomain: List<String> = emptyList(),
            @Json(name = "crid") val crId: String? = null,
            @Json(name = "cid") val cId: String? = null,
            @Json(name = "exp") val expDuration: Int? = null,
            @Json(name = "ext") val ext: Ext? = null,
            @Json(name = "h") val height: Int = 0,
            @Json(name = "id") val id: String = "",
            @Json(name = "impid") val impId: String = "",
            @Json(name = "iurl") val iUrl: String? = null,
            @Json(name = "nurl") val nUrl: String? = null,
            @Json(name = "price") val price: Double = 0.0,
            @Json(name = "priceSlot") val priceSlot: String? = null,
            @Json(name = "w") val width: Int = 0,
            @Json(name = "api") val api: Int = 0,
        ) {
            /**
             * Prefers the `ad` of the parsed creative and uses the decoded markup when parsing
             * gave no creative or its `ad` is null.
             */
            val adCreative: String?
                get() = admDsp?.ad ?: admDecoded()

            /**
             * Parsed at most once per `Bid` instance. Null markup is parsed as an empty string.
             */
            val admDsp: DspCreative? by lazy {
                kotlin.runCatching {
                    com.elvelin.inventory.navidad.core.json.Json.parser.fromJson(
                        DspCreative::class.java,
                        admDecoded() ?: ""
                    )
                }.getOrElse {
                    DspCreative.Default(admDecoded(), ext?.prebid?.type)
                }
            }

            // Decodes the Base64 markup, falling back to the raw value when decoding fails.
            @OptIn(ExperimentalEncodingApi::class)
            private fun admDecoded(): String? =
                adm?.let { runCatching { String(Base64.Default.decode(it), Charsets.UTF_8) }.getOrNull() } ?: adm

            // Absolute expiry time in milliseconds, fixed when the bid is created.
            val exp: Long? =
                expDuration?.let { System.currentTimeMillis() + it * 1.toDuration(DurationUnit.SECONDS).inWholeMilliseconds }

            /**
             * Bid-level extension. The nested `prebid` block supplies the bid type, the targeting
             * data used to choose the winner, and the notification URLs.
             */
            @JsonClass(generateAdapter = true)
            data class Ext(
                @Json(name = "bidid") val bidId: String? = null,
                @Json(name = "bidtype") val bidType: Int = 0,
                @Json(name = "dspid") val dspId: Int = 0,
                @Json(name = "origbidcpm") val origBidCPM: Double? = null,
                @Json(name = "origbidcur") val origBidCur: String = "",
                @Json(name = "prebid") val prebid: Prebid? = null,
            ) {
                /**
                 * `type` is the only `var` in these models, so it can be changed after parsing.
                 * Its default is MRAID.
                 */
                @JsonClass(generateAdapter = true)
                data class Prebid(
                    @Json(name = "cache") val cache: Cache = Cache(),
                    @Json(name = "impressions") val impressions: List<String>? = null,
                    @Json(name = "meta") val meta: Meta = Meta(),
                    @Json(name = "targeting") val targeting: Map<String, Any>? = null,
                    @Json(name = "type") var type: BidType = BidType.MRAID,
                    @Json(name = "video") val video: Video = Video(),
                    @Json(name = "client_load_trackers") val notificationUrls: List<String>? = null,
                    @Json(name = "aD") val auctionData: String? = null,
                ) {
                    @JsonClass(generateAdapter = true)
                    data class Meta(
                        @Json(name = "adaptercode") val adapterCode: String = "",
                    )

                    @JsonClass(generateAdapter = true)
                    data class Video(
                        @Json(name = "duration") val duration: Int = 0,
                        @Json(name = "primary_category") val primaryCategory: String? = null,
                    )

                    /**
                     * Defaults to an empty instance, so a missing `cache` key never yields null,
                     * but `bids`, `key` and `url` may each still be null.
                     */
                    @JsonClass(generateAdapter = true)
                    data class Cache(
                        @Json(name = "bids") val bids: Bids? = null,
                        @Json(name = "key") val key: String? = null,
                        @Json(name = "url") val url: String? = null,
                    ) {
                        @JsonClass(generateAdapter = true)
                        data class Bids(
                            @Json(name = "cacheId") val cacheId: String? = null,
                            @Json(name = "url") val url: String? = null,
                        )
                    }
                }
            }
        }

        /**
         * Falls back to MRAID when the seat has no bids, or when the winning bid lacks a prebid
         * extension.
         */
        val bidType: BidType
            get() = winningBid?.ext?.prebid?.type ?: BidType.MRAID

        /**
         * Takes the last bid with non-empty prebid targeting, and otherwise the last bid. It is
         * null only for an empty list. Example: for [A with targeting, B without], A wins; for [A,
         * B] with no targeting on either, B wins.
         */
        val winningBid: Bid?
            get() = bid.lastOrNull { it.ext?.prebid?.targeting?.isNotEmpty() == true } ?: bid.lastOrNull()
    }

    /**
     * Response-level extension. `prebid` reuses the bid-level `Prebid` type.
     */
    @JsonClass(generateAdapter = true)
    data class Ext(
        @Json(name = "debug") val debug: Debug? = null,
        @Json(name = "errors") val errors: Map<String, Any>? = null,
        @Json(name = "prebid") val prebid: SeatBid.Bid.Ext.Prebid? = null,
        @Json(name = "responsetimemillis") val responseTimeMillis: Map<String, Int>? = null,
        @Json(name = "tmaxrequest") val tMaxRequest: Int = 0,
    ) {
        @JsonClass(generateAdapter = true)
        data class Debug(
            @Json(name = "httpcalls") val httpCalls: Map<String, Any>? = null,
            @Json(name = "resolvedrequest") val resolvedRequest: ResolvedRequest? = null,
        ) {
            /**
             * Holds the request as it was resolved. Most sections are kept as untyped maps.
             */
            @JsonClass(generateAdapter = true)
            data class ResolvedRequest(
                @Json(name = "app") val app: Map<String, Any>? = null,
                @Json(name = "at") val at: Int = 0,
                @Json(name = "device") val device: Map<String, Any>? = null,
                @Json(name = "id") val id: String = "",
                @Json(name = "imp") val imp: List<Impression> = emptyList(),
                @Json(name = "regs") val regs: MutableMap<String, Any>? = null,
                @Json(name = "source") val source: MutableMap<String, Any>? = null,
                @Json(name = "test") val test: Int = 0,
                @Json(name = "tmax") val tMax: Int = 0,
                @Json(name = "user") val user: User? = null,
            )
        }
    }
}
