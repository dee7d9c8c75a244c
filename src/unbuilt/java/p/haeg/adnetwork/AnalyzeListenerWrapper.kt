package p.haeg.adnetwork

import android.os.SystemClock
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import java.lang.ref.WeakReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * A wrapper for an [AHAnalyzeListener] that adds logging of ad scan data and
 * performance metrics, and reports native ads.
 *
 * This wrapper:
 * - Calls the original listener's `onAdAnalyzed` method.
 * - Reports native ad views to [AdTrackerHolder].
 * - Logs ad scan data and performance metrics using [logScan].
 * - Clears the reference to the provided parameters afterwards.
 *
 * @param originalListener The original [AHAnalyzeListener] to wrap.
 * @param scanStartTimeMS The scan start time in milliseconds, as reported by `SystemClock.elapsedRealtime()`.
 * @param weakRefData A weak reference to the [AdAnalysisParameters].
 */
class AnalyzeListenerWrapper(
    private val originalListener: AHAnalyzeListener?,
    private val scanStartTimeMS: Long,
    private val weakRefData: WeakReference<AdAnalysisParameters?>?,
) : AHAnalyzeListener {

    companion object {
        /**
         * Logs the ad scan data and performance metrics using [AdEventReporter].
         *
         * @param durationMs The duration of the ad scan in milliseconds.
         * @param adAnalysisResult The result of the ad scan.
         * @param providedAdData The ad data provided to the scan, or `null` if not available.
         * @param analyzedAdData The ad data analyzed during the scan, or `null` if not available.
         */
        fun logScan(
            durationMs: Long,
            adAnalysisResult: AdAnalysisResult,
            providedAdData: AdAnalysisParameters?,
            analyzedAdData: AdIncidentInfo?
        ) {
            // For example 1500 ms renders as "1.5s" in the message.
            val duration = durationMs.toDuration(DurationUnit.MILLISECONDS)
            val message =
                "Ad Scan duration[$duration] ScanResult[$adAnalysisResult] for\n" +
                        "ProvidedAdData[${providedAdData?.let { AdDataFormatter.format(it) }}]\n" +
                        "AnalyzedAdData[${analyzedAdData?.let { AdDataFormatter.format(it) }}]"

            AdEventReporter.reportEvent(ReportCategory.AD_SCAN_DURATION, message)
        }
    }

    fun reportNativeAd(adFormat: AdFormat?, adObject: Any?) {
        // Only native ads are tracked; every other format, including null, is ignored.
        if (adFormat == AdFormat.NATIVE) {
            AdTrackerHolder.getInstance().trackAd(adObject, AdFormat.NATIVE)
        }
    }

    override fun onAdAnalyzed(adAnalysisResult: AdAnalysisResult, adIncidentInfo: AdIncidentInfo) {
        // Duration is measured before the wrapped listener runs, so time spent in its callback is
        // not counted as scan time.
        val durationMs = SystemClock.elapsedRealtime() - scanStartTimeMS

        // A null wrapped listener is skipped, but tracking and logging still happen.
        originalListener?.onAdAnalyzed(adAnalysisResult, adIncidentInfo)

        reportNativeAd(adIncidentInfo.adFormat, adIncidentInfo.view)

        // The parameters may already have been collected, in which case ProvidedAdData is logged
        // as null.
        logScan(durationMs, adAnalysisResult, weakRefData?.get(), adIncidentInfo)

        // Do not hold the parameters reference any longer than needed
        weakRefData?.clear()
    }
}
