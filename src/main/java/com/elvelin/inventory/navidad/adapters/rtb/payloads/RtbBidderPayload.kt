package com.elvelin.inventory.navidad.adapters.rtb.payloads

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents configurable values coming from the ad server.
 *
 * @property networkId              The ID identifying the network associated with this bidder.
 * @property rendererIds            The Renderer Ids associated with this bidder.
 * @property interstitialRenderingControlMap    Interstitial rendering control values.
 */
@JsonClass(generateAdapter = true)
data class RtbBidderPayload(
  @Json(name = "nI") val networkId: String? = null,
  @Json(name = "rPAAIs") var rendererIds: List<String>? = null,
  @Json(name = "iRC") val interstitialRenderingControlMap: Map<String, Any>? = null
)
