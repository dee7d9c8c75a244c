/*
 * Holds everything needed to describe one ad event as a single immutable value. Thanks to
 * JvmOverloads, Java callers may leave out the not-verified reason, which then stays null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener

internal data class InternalEventsBridgeParams @JvmOverloads constructor(
    val adFormat: AdFormat,
    val adUnitId: String,
    val adObject: Any?,
    val adNetwork: AdSdk?,
    val creativeId: String?,
    val ahAnalyzedListener: AHListener?,
    val reason: DirectMediationAdNotVerifyReason? = null
)
