package com.mibefen.sdk.engine.features.rbu

import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Result information passed to [MibeFenAdReportListener.onAdReported].
 *
 * Success cases have [error] == null. Every failure case carries a non-null [error].
 *
 * @property unitId The ad unit id of the report
 * @property adFormat The ad format of the report
 * @property reason The selected report reason enum
 * @property success True if the report succeeded; false if failed
 * @property error The specific failure reason, or null on success
 */
data class AdReportResultInfo(
    val unitId: String,
    val adFormat: AdFormat,
    val reason: ReportByUserReason,
    val success: Boolean,
    val error: AdReportError? = null
) {
    /**
     * Logs the reason's wire value rather than the enum name, and leaves out success, which
     * follows from whether error is null.
     */
    override fun toString(): String {
        return "unitId=$unitId adFormat=$adFormat reason=${reason.wireValue} error=$error"
    }
}
