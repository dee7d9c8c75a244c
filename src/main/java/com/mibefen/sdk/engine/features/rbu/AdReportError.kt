package com.mibefen.sdk.engine.features.rbu

/**
 * Sealed class describing the specific reason a Report by User operation failed.
 *
 * Each variant carries a numeric [id].
 *
 * Note: success cases never carry an error - `AdReportResultInfo.error == null`
 * indicates success.
 */
sealed class AdReportError(val id: Int) {

    /** SDK has not finished initializing - call too early. (id = 0x00) */
    object SdkNotReady : AdReportError(0x00)

    /** RBU feature disabled in the configuration. (id = 0x01) */
    object FeatureDisabled : AdReportError(0x01)

    /** User is not in the sampled group. (id = 0x02) */
    object NotSampled : AdReportError(0x02)

    /** The provided unit ID did not match any tracked ad. (id = 0x03) */
    object UnitIdNotFound : AdReportError(0x03)

    /** Already reported this impression. (id = 0x04) */
    object AlreadyReported : AdReportError(0x04)

    /** Native format not supported. (id = 0x05) */
    object NativeNotSupported : AdReportError(0x05)

    /** The tracked ad is newer than the report. (id = 0x06) */
    object StaleAd : AdReportError(0x06)

    /** Ad no longer being tracked. (id = 0x07) */
    object AdNoLongerAvailable : AdReportError(0x07)

    /**
     * Received mediationReferenceId could not be found in any eligible ad
     * for the same unit ID and format. (id = 0x08)
     */
    object MediationReferenceNotFound : AdReportError(0x08)
}
