/*
 * Builds one adRequestV2 analytics event per multi-unit unit request and hands it to
 * Yodo1MasDataAnalytics. The event is flagged as multi-unit and carries the round id and unit
 * priority. On success it records the serving source from the result info; on failure it blanks
 * the source fields and copies the error. A single mediation entry is built from the same info,
 * with gaps filled from the call's arguments, and the info's waterfall list is appended. The class
 * is a static holder with a private constructor.
 */
package com.drateno.mas.multiunit;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestTrackData;
import com.drateno.mas.error.Yodo1MasError;

import java.util.List;

/**
 * Sends multi-unit per-unit request events as adRequestV2.
 */
public final class Yodo1MasMultiUnitAnalyticsReporter {

    private static final String TAG = "Yodo1MasMultiUnit";

    /**
     * Sends a single per-unit adRequestV2 event. Best-effort; never throws.
     * <p>
     * The unit counts as successful when {@code error == null}. Source fields are filled only
     * for successful units; failed units leave them as empty strings.
     */
    public static void trackUnitRequest(Yodo1Mas.AdType adType, String adSessionId, String adRoundId,
                                        int priority, String mediationName, String adMediationUnitId,
                                        String sourceUnitId, String networkUnitId,
                                        Yodo1MasAdRequestResultInfo info, Yodo1MasError error,
                                        long adDuration, String networkConnectivity) {
        // Any exception thrown while building or sending the event is swallowed, so callers need
        // no handling of their own.
        try {
            // Success depends on the error argument alone; the error fields inside info never make
            // a unit count as failed.
            boolean success = error == null;
            Yodo1MasAdRequestTrackData data = new Yodo1MasAdRequestTrackData();
            data.adType = adType;
            data.adSessionId = adSessionId;
            data.adDuration = adDuration;
            data.adMultiUnit = true;
            data.adRoundId = adRoundId;
            data.adUnitPriority = priority;
            // A null connectivity value is reported as "unknown".
            data.networkConnectivity = networkConnectivity != null ? networkConnectivity : "unknown";

            data.adResult = success
                    ? Yodo1MasDataAnalytics.AdResult.SUCCESS
                    : Yodo1MasDataAnalytics.AdResult.FAIL;

            if (success) {
                // The mediation name from info takes precedence, and the mediationName argument is
                // the fallback.
                data.adCurrentMediation = info != null && info.adCurrentMediation != null
                        ? info.adCurrentMediation : mediationName;
                data.adMediationUnitId = adMediationUnitId;
                data.adCurrentSource = info != null && info.adCurrentSource != null
                        ? info.adCurrentSource : "";
                data.adSourceUnitId = sourceUnitId != null ? sourceUnitId : "";
                // The network unit id prefers a non-empty source unit id, then networkUnitId, then
                // the mediation unit id; for example, a source of "" with a null network id gives
                // adMediationUnitId.
                data.adNetworkUnitId = !TextUtils.isEmpty(sourceUnitId) ? sourceUnitId
                        : networkUnitId != null ? networkUnitId : adMediationUnitId;
                data.adCreativeId = info != null && info.adCreativeId != null ? info.adCreativeId : "";
            } else {
                // failed units leave source fields empty
                data.adCurrentMediation = "";
                data.adMediationUnitId = "";
                data.adCurrentSource = "";
                data.adSourceUnitId = "";
                data.adNetworkUnitId = "";
                data.adCreativeId = "";
                if (error != null) {
                    // The error code is stored as the decimal string of the error's code; for
                    // example, -600202 becomes "-600202".
                    data.adErrorCode = "" + error.getCode();
                    data.adErrorMessage = error.getMessage();
                } else if (info != null) {
                    data.adErrorCode = info.adErrorCode;
                    data.adErrorMessage = info.adErrorMessage;
                }
            }

            // The mediation entry is seeded from info, and its blank name and unit id are then
            // filled from the arguments.
            Yodo1MasAdRequestTrackData.Yodo1MasMediationInfo mediation =
                    new Yodo1MasAdRequestTrackData.Yodo1MasMediationInfo(info);
            if (TextUtils.isEmpty(mediation.name)) {
                mediation.name = mediationName;
            }
            if (TextUtils.isEmpty(mediation.unitId)) {
                mediation.unitId = adMediationUnitId;
            }
            // Result, duration and priority are always overwritten from this call, whatever info
            // held.
            mediation.adResult = data.adResult.name;
            mediation.duration = adDuration;
            mediation.adUnitPriority = priority;

            // On failure, error fields already present in info are kept, and only blank ones take
            // the event's error code and message.
            if (!success) {
                if (TextUtils.isEmpty(mediation.errorCode)) {
                    mediation.errorCode = data.adErrorCode;
                }
                if (TextUtils.isEmpty(mediation.errorMessage)) {
                    mediation.errorMessage = data.adErrorMessage;
                }
            }

            // The entry is keyed by its mediation name after the fallbacks above have been
            // applied.
            data.mediationList.put(mediation.name, mediation);
            if (info != null) {
                List<Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo> waterfallInfoList = info.waterfallInfoList;
                if (waterfallInfoList != null) {
                    // Waterfall entries from info are appended as they are; a null info or a null
                    // list adds none.
                    data.waterfallList.addAll(waterfallInfoList);
                }
            }

            Yodo1MasDataAnalytics.trackAdRequestV2(data.toTrackJson());

            // A missing or empty ad-quality result is logged as "-".
            String aq = info != null && !TextUtils.isEmpty(info.adQualityResult) ? info.adQualityResult : "-";
            // The logged error code is "0" for a success and the event's error code otherwise.
            Yodo1MasLog.d(TAG, "adType=" + adType.getName()
                    + " multi-unit adRequestV2 — unit=" + adMediationUnitId
                    + " priority=" + priority
                    + " round=" + adRoundId
                    + " result=" + data.adResult.name
                    + " errorCode=" + (success ? "0" : data.adErrorCode) + " durationMs=" + adDuration
                    + " aq=" + aq);
        } catch (Exception ignored) {
            // analytics failures must not abort load callbacks
        }
    }

    private Yodo1MasMultiUnitAnalyticsReporter() {}
}
