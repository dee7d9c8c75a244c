/*
 * Holds a reduced set of ad analysis fields. The name, format, network SDK and mediation unit ID
 * are required; the rest default to null or zero.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

data class ShrunkAdAnalysisParams(
    val adObjectName: String,
    val adFormat: AdFormat,
    val adNetworkSdk: AdSdk,
    val mediationUnitId: String,
    val adNetworkUnitId: String? = null,
    val bidResponse: String? = null,
    val mediationCid: String? = null,
    val adNetworkCid: String? = null,
    val extraDataSize: Int = 0
)
