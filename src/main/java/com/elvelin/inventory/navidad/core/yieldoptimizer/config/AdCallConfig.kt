package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import kotlin.time.Duration

/**
 * Configuration for a single ad network call.
 *
 * @property networkId Identifier of the ad network associated with this configuration.
 * @property adCall The ad call string for this ad network.
 * @property adapterType The type of adapter used for this ad network.
 * @property filterList List of filters for this ad network.
 * @property placement Placement metadata.
 * @property factoryImplementation Identifier of the adapter factory for this ad network.
 * @property adapterLoadTimeout Timeout for loading the ad network's adapter.
 * @property maxAgeSeconds Maximum age, in seconds, of a cached ad of this network.
 * @property pricePoint The price point for this ad network.
 * @property valuationMethod The valuation method used by the ad network.
 * @property ext Optional RTB-specific payload.
 * @property isIba Whether this ad network is flagged as IBA.
 * @property isDataSharingAllowed Whether data sharing is allowed for this ad network.
 * @property priceTarget The raw textual price target.
 * @property creativeContentType The creative content type.
 */
@JsonClass(generateAdapter = true)
data class AdCallConfig(
  @Json(name = "nI")
  val networkId: String = "",

  @Json(name = "aC")
  val adCall: String = "",

  @Json(name = "aT")
  val adapterType: AdAdapterType? = null,

  @Json(name = "fLs")
  val filterList: List<String> = emptyList(),

  @Json(name = "p")
  val placement: Map<String, String> = emptyMap(),

  @Json(name = "fI")
  val factoryImplementation: String = "",

  @Json(name = "aLTS")
  val adapterLoadTimeout: Duration? = null,

  @Json(name = "mAS")
  val maxAgeSeconds: Int? = null,

  @Json(name = "pP")
  val pricePoint: BigDecimal? = null,

  @Json(name = "vM")
  val valuationMethod: String? = null,

  @Json(name = "ext")
  val ext: RtbAdapterPayload? = null,

  @Json(name = "iBA")
  val isIba: Boolean = false,

  @Json(name = "aDS")
  val isDataSharingAllowed: Boolean = false,

  @Json(name = "pT")
  val priceTarget: String? = null,

  @Json(name = "cCT")
  val creativeContentType: String? = null
)
