/*
 * Translates between three views of an ad's verification state: analysis results, not-verify
 * reasons and a two-value wait status. Results and reasons map one to one for the unsupported
 * network, version mismatch and not-analyzed cases. Every other value goes to the display-time
 * result or reason.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

fun AdAnalysisResult.toVerifyReason(): DirectMediationAdNotVerifyReason = when (this) {
    // Every result other than those listed maps to AD_VALIDATED_ON_DISPLAY, so this mapping does not
    // round-trip through reasonToResult.
    AdAnalysisResult.UNSUPPORTED_AD_NETWORK -> DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED
    AdAnalysisResult.VERSION_MISMATCH -> DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH
    AdAnalysisResult.NOT_ANALYZED_HOUSE_CAMPAIGN -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_HOUSE_CAMPAIGN
    AdAnalysisResult.NOT_ANALYZED_SDK_NOT_INITIALIZED -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED
    AdAnalysisResult.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
    AdAnalysisResult.NOT_ANALYZED_POLICY_UNAVAILABLE -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE
    else -> DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
}

/**
 * A null receiver falls into the else branch, so a missing result means WAIT_FOR_DIAGNOSING. Only
 * ANALYZE_WILL_PERFORM_ON_DISPLAY lets the caller skip waiting.
 */
fun AdAnalysisResult?.toVerificationStatus(): VerificationStatus = when (this) {
    AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY -> VerificationStatus.DO_NOT_WAIT
    else -> VerificationStatus.WAIT_FOR_DIAGNOSING
}

/**
 * This inverts toVerificationStatus for both statuses. DO_NOT_WAIT gives
 * ANALYZE_WILL_PERFORM_ON_DISPLAY, which maps back to DO_NOT_WAIT. WAIT_FOR_DIAGNOSING gives null,
 * which maps back to WAIT_FOR_DIAGNOSING.
 */
fun VerificationStatus.statusToResult(): AdAnalysisResult? = when (this) {
    VerificationStatus.DO_NOT_WAIT -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    VerificationStatus.WAIT_FOR_DIAGNOSING -> null
}

/**
 * There is no else branch, so each reason constant needs its own arm here.
 */
fun DirectMediationAdNotVerifyReason.reasonToResult(): AdAnalysisResult = when (this) {
    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED -> AdAnalysisResult.UNSUPPORTED_AD_NETWORK
    DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH -> AdAnalysisResult.VERSION_MISMATCH
    // TIMEOUT shares the display-time result. So TIMEOUT goes to ANALYZE_WILL_PERFORM_ON_DISPLAY,
    // and toVerifyReason turns that into AD_VALIDATED_ON_DISPLAY, not TIMEOUT.
    DirectMediationAdNotVerifyReason.TIMEOUT,
    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_HOUSE_CAMPAIGN -> AdAnalysisResult.NOT_ANALYZED_HOUSE_CAMPAIGN
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED -> AdAnalysisResult.NOT_ANALYZED_SDK_NOT_INITIALIZED
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS -> AdAnalysisResult.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
    DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE -> AdAnalysisResult.NOT_ANALYZED_POLICY_UNAVAILABLE
}
