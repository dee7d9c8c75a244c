package com.mibefen.sdk.engine.features.rbu

import android.view.View
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import p.haeg.adnetwork.AdController
import p.haeg.adnetwork.AdEventReporter
import p.haeg.adnetwork.AdInfoHolder
import p.haeg.adnetwork.AdNetworkAdapter2
import p.haeg.adnetwork.AdTrackerHolder
import p.haeg.adnetwork.ClassUtils
import p.haeg.adnetwork.ErrorLogger
import p.haeg.adnetwork.LogCategory
import p.haeg.adnetwork.RemoteConfig
import core.engine.adnetwork.InitializationStatus
import kotlin.jvm.JvmStatic

/**
 * Dispatches user-initiated ad reports to the matching tracked ad(s).
 */
internal object AdReportDispatcher {

    /**
     * Entry point for a report by user. Reports to the ad matching [mediationReferenceId]
     * when one is given, otherwise to every eligible ad of the unit.
     */
    @JvmStatic
    fun reportAd(unitId: String, adFormat: AdFormat, reason: ReportByUserReason, mediationReferenceId: String?) {
        // Time of the report; ads tracked after this moment are rejected as stale.
        val reportTimestamp = System.currentTimeMillis()

        // Early-exit: native format not supported.
        if (adFormat == AdFormat.NATIVE) {
            // Native ads get no listener callback at all, only an error log; callers never see
            // NativeNotSupported through onAdReported.
            ErrorLogger.logError("RBU: native not supported for unit=$unitId")
            return
        }

        // Eligible pool: filter trackers to those that are active OR visible banners
        val eligible = AdTrackerHolder.instance.getPublisher()
            .getAdsByUnitId(unitId, adFormat)
            .asSequence()
            .filter { it.getAdapter() != null }
            .filter { ad ->
                val adapter = ad.getAdapter()
                // An inactive ad still counts when it is a banner whose view is currently VISIBLE.
                adapter != null && adapter.isActive() ||
                        adapter != null && isBannerVisible(adapter)
            }.toList()

        // If specific creative was received, find it in the pool; otherwise spread to all eligible.
        val unicastTarget = if (mediationReferenceId != null) {
            // The first match wins; later eligible ads with the same reference id are ignored.
            eligible.firstOrNull { it.getMediationReferenceId() == mediationReferenceId }
        } else {
            null
        }

        // If the received creative was not found, fail all eligible trackers.
        if (mediationReferenceId != null && unicastTarget == null && eligible.isNotEmpty()) {
            // Every eligible ad is logged, but a listener shared by several ads is called only
            // once.
            val callbackSeen = mutableListOf<MibeFenAdReportListener>()
            for (ad in eligible) {
                val detectedId = ad.getMediationReferenceId().orEmpty()
                val listener = ad.getListener()
                val error = AdReportError.MediationReferenceNotFound
                logReport(unitId, adFormat, reason, error, mediationReferenceId, detectedId)
                if (listener is MibeFenAdReportListener && listener !in callbackSeen) {
                    callbackSeen.add(listener)
                    // Callbacks are posted to the main thread, so they run after reportAd has
                    // returned.
                    AdInfoHolder.AppCoroutineScope.getScope().launch(Dispatchers.Main) {
                        listener.onAdReported(createResultInfo(unitId, adFormat, reason, error))
                    }
                }
            }
            return
        }

        // With a reference id only the single matched ad is reported; without one every eligible
        // ad is.
        val targets = if (mediationReferenceId != null) listOfNotNull(unicastTarget) else eligible

        // Nothing to report to.
        if (targets.isEmpty()) {
            // An empty pool ends silently with no callback and no log.
            return
        }

        // One list is shared across all targets, so a listener shared by several ads hears only
        // the first target's outcome.
        val callbackSeen = mutableListOf<MibeFenAdReportListener>()
        for (target in targets) {
            AdReportDispatcher.reportMediatedAd(target, reportTimestamp, unitId, adFormat, reason, callbackSeen)
        }
    }

    /**
     * Reports a single ad through the mediated ad tracker and notifies its listener once.
     */
    fun reportMediatedAd(
        mediation: AdController?,
        reportTime: Long,
        unitId: String,
        adFormat: AdFormat,
        reason: ReportByUserReason,
        alreadyCalledCallbacks: MutableList<MibeFenAdReportListener>
    ) {
        // Listener registered with the ad, if it handles report results
        val listener = mediation?.getListener() as? MibeFenAdReportListener

        // The listener is added to the list before the launch, so a repeat call from a later
        // target is suppressed even if the first callback has not run yet.
        fun notifyListener(error: AdReportError?) {
            if (listener != null && listener !in alreadyCalledCallbacks) {
                alreadyCalledCallbacks.add(listener)
                AdInfoHolder.AppCoroutineScope.getScope().launch(Dispatchers.Main) {
                    listener.onAdReported(createResultInfo(unitId, adFormat, reason, error))
                }
            }
        }

        // 1. SDK initialization state - SDK not ready.
        if (AdTrackerHolder.instance.getInitializationStatus() != InitializationStatus.InitializationSucceeded) {
            // The checks run in a fixed order and each exits early, so a call reports only the
            // first failing condition.
            notifyListener(AdReportError.SdkNotReady)
            return
        }

        // 2. Feature switch
        val rc = RemoteConfig.instance
        if (!rc.getSettings().isRbuEnabled()) {
            notifyListener(AdReportError.FeatureDisabled)
            return
        }

        // 3. Sampling
        if (!ClassUtils.isSampled(rc.getSettings().getSampleRate())) {
            // Sampling is evaluated per target, so ads of the same unit can get different outcomes
            // within one report.
            notifyListener(AdReportError.NotSampled)
            return
        }

        val adapter = mediation?.getAdapter()

        // 4. Stale check - the tracked ad's time is later than the report time
        val expiryTime = adapter?.getExpiryTime() ?: 0L
        var stale = false
        // A missing adapter or a zero expiry time means no stale check, so that case falls through
        // to AdNoLongerAvailable instead.
        if (expiryTime > 0L) {
            // A strict comparison: an expiry equal to the report time is not stale.
            stale = expiryTime > reportTime
        }

        if (stale) {
            val error = AdReportError.StaleAd
            notifyListener(error)
            // Report through the adapter when present; otherwise only log it.
            if (adapter != null) {
                adapter.reportResult(createResultInfo(unitId, adFormat, reason, error), null)
            } else {
                logReport(unitId, adFormat, reason, error)
            }
            return
        }

        // 5. Ad removed from tracking
        if (adapter == null) {
            notifyListener(AdReportError.AdNoLongerAvailable)
            return
        }

        // 6. Idempotency check
        if (adapter.isAlreadyReported()) {
            val error = AdReportError.AlreadyReported
            notifyListener(error)
            // Unlike the other failures, AlreadyReported and StaleAd are also passed to the
            // adapter, so the adapter sees duplicates.
            adapter.reportResult(createResultInfo(unitId, adFormat, reason, error), null)
            return
        }

        // 7. Success - hand the result to the adapter
        adapter.reportResult(createResultInfo(unitId, adFormat, reason, error = null), null)
        // On success the adapter is handed the result before the listener is notified.
        notifyListener(error = null)
    }

    /**
     * Constructs an [AdReportResultInfo]; it is successful when [error] is null.
     */
    private fun createResultInfo(
        unitId: String,
        adFormat: AdFormat,
        reason: ReportByUserReason,
        error: AdReportError?
    ): AdReportResultInfo {
        return AdReportResultInfo(
            unitId = unitId,
            adFormat = adFormat,
            reason = reason,
            success = error == null,
            error = error
        )
    }

    /**
     * Logs a report failure under the RBU category.
     */
    fun logReport(
        unitId: String,
        adFormat: AdFormat,
        reason: ReportByUserReason,
        error: AdReportError,
        receivedMediationReferenceId: String? = null,
        detectedMediationReferenceId: String? = null
    ) {
        // The simple class name is logged instead of the id, so renaming an error object changes
        // the log text.
        val message = "unitId=$unitId adFormat=$adFormat reason=${reason.wireValue} " +
                "error=${error::class.simpleName} " +
                "receivedMediationReferenceId=$receivedMediationReferenceId " +
                "detectedMediationReferenceId=$detectedMediationReferenceId"
        AdEventReporter.reportEventWithKey(LogCategory.RBU, "RBU", message)
    }

    /**
     * Returns true if the ad is a banner and its view is visible (VISIBLE = 0).
     */
    private fun isBannerVisible(adapter: AdNetworkAdapter2): Boolean {
        val extraData = adapter.getExtraData()
        // The comparison is against View.VISIBLE, so INVISIBLE and GONE both count as not visible.
        return extraData.getAdFormat() == AdFormat.BANNER &&
                ((extraData.getAdView() as? View)?.visibility == View.VISIBLE)
    }
}
