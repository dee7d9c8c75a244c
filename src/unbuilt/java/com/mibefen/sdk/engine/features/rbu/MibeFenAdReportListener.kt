package com.mibefen.sdk.engine.features.rbu

import com.mibefen.sdk.engine.listeners.AHListener

/**
 * Listener interface for MibeFen ad report callbacks.
 *
 * Implemented by the listener registered with an ad to receive the result
 * of a report by user for that ad.
 */
interface MibeFenAdReportListener : AHListener {
    /**
     * Called when a Report by User operation completes (success or failure).
     *
     * @param reportInfo The result information containing unitId, adFormat, reason, success status, and error (null on success)
     */
    fun onAdReported(reportInfo: AdReportResultInfo)
}
