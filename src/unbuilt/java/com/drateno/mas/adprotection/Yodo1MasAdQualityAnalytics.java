/*
 * Builds JSON property objects for ad quality events and hands each one to the data analytics
 * tracker under a fixed event name. The analyzed and blocked events start from shared ad-level
 * properties, which read the network, unit and creative ids from the provider's info object. The
 * timeout event builds the same keys from caller values, and the init event carries only the
 * attempt's outcome. The three ad-level events also add optional session and multi-unit fields and
 * gate telemetry. Every public method wraps its work in a try block that drops any exception, so a
 * failed event is simply not sent.
 */
package com.drateno.mas.adprotection;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Emits MibeFen ad quality events through {@link Yodo1MasDataAnalytics}.
 *
 * <p>Ad-level events build their properties through {@link #commonAdLevelProperties}.
 * All failures while building or sending an event are swallowed.
 */
final class Yodo1MasAdQualityAnalytics {

    private static final String TAG = "Yodo1MasAdQualityAnalyt";

    /**
     * Only these advert codes are reported as the mediation; any other code, including null, is
     * reported as DRATENO.
     */
    private static final Set<String> MEDIATOR_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "APPLOVIN",
            "ADMOB",
            "IRONSOURCE"
    )));

    public static void trackAnalyzed(AdAnalyzedInfo analyzed,
                                     Yodo1Mas.AdType adType,
                                     String advertCode,
                                     long gateWaitDurationMs,
                                     String adNetworkUnitId,
                                     String adSessionId,
                                     String multiUnitRoundId,
                                     int multiUnitPriority
    ) {
        try {
            // The session id and multi-unit fields come from the caller, because the info object
            // only supplies network, unit and creative ids.
            JSONObject properties = commonAdLevelProperties(analyzed, adType, advertCode, adNetworkUnitId);
            appendAdSessionIdIfPresent(properties, adSessionId);
            appendMultiUnitFields(properties, multiUnitRoundId, multiUnitPriority);
            AHAdAnalyzedResult analyzedResult = analyzed != null ? analyzed.getAnalyzedResult() : null;
            // org.json's put with a null value removes the key, so an event without an analyzed
            // result has no analyzedResult field at all.
            properties.put("analyzedResult", analyzedResult != null ? analyzedResult.name() : null);
            appendGateTelemetry(properties, gateWaitDurationMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityAnalyzed", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackBlocked(AdIncidentInfo incident,
                                    Yodo1Mas.AdType adType,
                                    String advertCode,
                                    long gateWaitDurationMs,
                                    String adNetworkUnitId,
                                    String adSessionId,
                                    String multiUnitRoundId,
                                    int multiUnitPriority
    ) {
        try {
            JSONObject properties = commonAdLevelProperties(incident, adType, advertCode, adNetworkUnitId);
            appendAdSessionIdIfPresent(properties, adSessionId);
            appendMultiUnitFields(properties, multiUnitRoundId, multiUnitPriority);
            // A null incident or a null reason array yields an empty JSON array, so both reason
            // keys are written even when there is nothing to report.
            List<?> blockReasonList = incident != null && incident.getBlockReasons() != null
                    ? Arrays.asList(incident.getBlockReasons()) : Collections.emptyList();
            List<?> reportReasonList = incident != null && incident.getReportReasons() != null
                    ? Arrays.asList(incident.getReportReasons()) : Collections.emptyList();
            properties.put("blockReasons", toJsonArray(blockReasonList));
            properties.put("reportReasons", toJsonArray(reportReasonList));
            // Reported as false when there is no incident.
            properties.put("shouldLoadNewAd", incident != null && incident.getShouldLoadNewAd());
            appendGateTelemetry(properties, gateWaitDurationMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityBlocked", properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * @param result            init result
     * @param totalDurationMs   init attempt duration in ms
     * @param debug             SDK debug mode
     * @param errorCode         error code of the init attempt
     * @param errorMessage      error message, truncated to 255 UTF-8 bytes
     * @param apiKeySource      where the key came from
     */
    public static void trackInit(String result,
                                 long totalDurationMs,
                                 boolean debug,
                                 int errorCode,
                                 String errorMessage,
                                 String apiKeySource) {
        try {
            JSONObject properties = new JSONObject();
            // Init events carry no ad-level, session, multi-unit or gate fields, only the
            // attempt's outcome, error details and the provider name and version.
            properties.put("result", result);
            properties.put("duration", totalDurationMs);
            properties.put("apiKeySource", apiKeySource);
            properties.put("debug", debug);
            properties.put("errorCode", errorCode);
            properties.put("errorMessage", truncate(errorMessage, 255));
            properties.put("adQualityProvider", providerName());
            properties.put("adQualityProviderVersion", providerVersion());
            Yodo1MasDataAnalytics.trackEvent("adQualityInit", properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports an ad quality gate timeout.
     *
     * @param gateWaitDurationMs the elapsed wait before the timeout; negative values are not reported
     */
    public static void trackTimeout(Yodo1Mas.AdType adType,
                                    String advertCode,
                                    String adMediationUnitId,
                                    String adNetworkUnitId,
                                    String adSessionId,
                                    String multiUnitRoundId,
                                    int multiUnitPriority,
                                    long gateWaitDurationMs
    ) {
        try {
            JSONObject properties = new JSONObject();
            if (adType != null) properties.put("adType", adType.getName());
            properties.put("adMediation", mediationForAdvertCode(advertCode));
            // With no info object to read, the mediation unit id comes from the caller,
            // adNetworkName is sent empty and no adCreativeId key is written.
            properties.put("adMediationUnitId", nonNull(adMediationUnitId));
            properties.put("adNetworkName", "");
            properties.put("adNetworkUnitId", nonNull(adNetworkUnitId));
            appendAdSessionIdIfPresent(properties, adSessionId);
            appendMultiUnitFields(properties, multiUnitRoundId, multiUnitPriority);
            properties.put("adQualityProvider", providerName());
            properties.put("adQualityProviderVersion", providerVersion());
            appendGateTelemetry(properties, gateWaitDurationMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityTimeout", properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sent as adQualityProvider in every event built here.
     */
    private static String providerName() {
        return "mibefen";
    }

    private static String providerVersion() {
        return "2.41.0";
    }

    /**
     * Builds the ad-level fields shared by the ad quality events.
     *
     * @param ahInfo        {@link AdAnalyzedInfo}, {@link AdIncidentInfo}, or {@code null}
     */
    private static JSONObject commonAdLevelProperties(Object ahInfo,
                                                      Yodo1Mas.AdType adType,
                                                      String advertCode,
                                                      String adNetworkUnitId) throws Exception {
        // An info object of any other type, or null, leaves the network null and both ids empty.
        AdSdk network = null;
        String mediationUnitId = "";
        String creativeId = "";

        if (ahInfo instanceof AdIncidentInfo) {
            AdIncidentInfo incident = (AdIncidentInfo) ahInfo;
            network = incident.getAdNetwork();
            mediationUnitId = nonNull(incident.getUnitId());
            creativeId = nonNull(incident.getCreativeId());
        } else if (ahInfo instanceof AdAnalyzedInfo) {
            AdAnalyzedInfo analyzed = (AdAnalyzedInfo) ahInfo;
            network = analyzed.getAdNetwork();
            mediationUnitId = nonNull(analyzed.getUnitId());
            creativeId = nonNull(analyzed.getCreativeId());
        }

        JSONObject properties = new JSONObject();
        // adType is left out, rather than written as null, when the caller has none.
        if (adType != null) {
            properties.put("adType", adType.getName());
        }
        properties.put("adMediation", mediationForAdvertCode(advertCode));
        properties.put("adMediationUnitId", mediationUnitId);
        properties.put("adNetworkName", Yodo1MasAdQualityNetworkNameUtils.getNetworkDisplayName(network));
        properties.put("adNetworkUnitId", nonNull(adNetworkUnitId));
        properties.put("adCreativeId", creativeId);
        properties.put("adQualityProvider", providerName());
        properties.put("adQualityProviderVersion", providerVersion());
        return properties;
    }

    private static void appendAdSessionIdIfPresent(JSONObject properties,
                                                   String adSessionId) throws Exception {
        // Null and empty session ids are both skipped, so the key appears only for a non-empty id.
        if (!TextUtils.isEmpty(adSessionId)) {
            properties.put("adSessionId", adSessionId);
        }
    }

    private static void appendGateTelemetry(JSONObject properties, long gateWaitDurationMs) throws Exception {
        // The reported gate timeout is always the fixed 1000 ms. The wait is added only when it is
        // non-negative, so the -1 that AdQualityCallback.getGateWaitMs returns by default drops
        // that field. Example: 250 writes both keys, while -1 writes only the timeout.
        properties.put(
                "adQualityGateTimeoutMs",
                1000L
        );
        if (gateWaitDurationMs >= 0) {
            properties.put(
                    "adQualityGateWaitDurationMs",
                    gateWaitDurationMs
            );
        }
    }

    private static void appendMultiUnitFields(JSONObject properties,
                                              String multiUnitRoundId,
                                              int multiUnitPriority) throws Exception {
        // adMultiUnit is written on every ad-level event; the round id and priority follow only
        // when the round id is non-empty. Example: round "r2" with priority 3 adds adRoundId "r2"
        // and adUnitPriority 3, while a null round drops even a non-zero priority.
        boolean multiUnit = !TextUtils.isEmpty(multiUnitRoundId);
        properties.put("adMultiUnit", multiUnit);
        if (multiUnit) {
            properties.put("adRoundId", multiUnitRoundId);
            properties.put("adUnitPriority", multiUnitPriority);
        }
    }

    private static String mediationForAdvertCode(String advertCode) {
        // Matching is exact and case-sensitive: "ADMOB" is kept, while "admob" or null becomes
        // "DRATENO".
        if (!MEDIATOR_CODES.contains(advertCode)) {
            return "DRATENO";
        }
        return advertCode;
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    private static String truncate(String s, int maxBytes) {
        // Length is measured in UTF-8 bytes, not chars. Example: a 300-byte message is cut to its
        // first 255 bytes and decoded back, while a message of 255 bytes or fewer is returned as
        // is.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxBytes) return s;
        return new String(bytes, 0, maxBytes, StandardCharsets.UTF_8);
    }

    private static JSONArray toJsonArray(List<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            // Each element is sent as its toString text, and a null element becomes an empty
            // string, so the array keeps its length and order.
            array.put(value != null ? value.toString() : "");
        }
        return array;
    }

    private Yodo1MasAdQualityAnalytics() {
    }
}
