package com.drateno.mas.adprotection;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;

/**
 * Static facade for ad quality protection.
 *
 * <p>Every method first checks whether the MibeFen SDK is on the classpath and falls back to a
 * safe default when it is missing or the implementation throws.
 */
public final class Yodo1MasAdQualityHelper {

    /**
     * Only onAdBlocked is required; the defaults return no session, round or unit, priority 0, and
     * a gate wait of -1.
     */
    public interface AdQualityCallback {
        void onAdBlocked(boolean shouldLoadNewAd);

        default void onAdAnalyzed() {
        }

        default long getGateWaitMs() {
            return -1L;
        }

        /**
         * Defaults to {@link #getGateWaitMs()}.
         */
        default long getGateWaitMs(boolean isRewardedReadyState) {
            // Implementations that ignore the rewarded ready state only need to override the
            // no-argument form.
            return getGateWaitMs();
        }

        default String getAdSessionId() {
            return null;
        }

        default String getMultiUnitRoundId() {
            return null;
        }

        default int getMultiUnitPriority() {
            return 0;
        }

        default String getAdNetworkUnitId() {
            return null;
        }

    }

    /**
     * Gate timeout in milliseconds.
     */
    public static final long AD_QUALITY_GATE_TIMEOUT_MS = 1000L;

    /**
     * Cached result of the {@code Class.forName} check. {@code null} means not yet evaluated.
     */
    private static volatile Boolean sAvailable;

    private Yodo1MasAdQualityHelper() {
    }

    /**
     * Initializes the ad quality protection service. No-op if unavailable or {@code advertSDKKey} is empty.
     */
    public static void initialize(Context context,
                                  String advertSDKKey,
                                  boolean isDebug,
                                  String apiKeySource) {
        // The key is checked first, so an empty key never triggers the classpath check.
        if (TextUtils.isEmpty(advertSDKKey)) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        // Throwable is caught so linkage errors from a partly present SDK don't reach the caller.
        try {
            Yodo1MasAdQualityHelperImpl.getInstance().initialize(context, advertSDKKey, isDebug, apiKeySource);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns {@code true} if the provider reports the ad as blocked; {@code false} when unavailable or on error.
     */
    public static boolean isAdBlocked(Yodo1Mas.AdType adType,
                                      Object adObject) {
        if (!isAvailable()) return false;
        // Any error from the provider counts as not blocked.
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isAdBlocked(adType, adObject);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isInitialized() {
        if (!isAvailable()) return false;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isInitialized();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isAdQualityAvailable() {
        if (!isAvailable()) return false;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isAdQualityAvailable();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isNativeAdBlocked(String adUnitId,
                                            Object nativeAd,
                                            String advertSSPKey) {
        if (!isAvailable()) return false;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isNativeAdBlocked(adUnitId, nativeAd, advertSSPKey);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Registers an ad with the ad quality protection service.
     *
     * @return the implementation's result, or {@code fallback} when unavailable or on error
     */
    public static Object monitorAd(String adUnitId,
                                   Yodo1Mas.AdType adType,
                                   Object adObject,
                                   Object fallback,
                                   AdQualityCallback callback) {
        // Callers get fallback back both when the SDK is missing and when the call fails.
        if (!isAvailable()) return fallback;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().monitorAd(adUnitId, adType, adObject, fallback, callback);
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Reports an ad quality gate timeout. Errors are swallowed.
     */
    public static void trackAdQualityTimeout(Yodo1Mas.AdType adType,
                                             String advertCode,
                                             String adMediationUnitId,
                                             String adNetworkUnitId,
                                             String adSessionId,
                                             String adRoundId,
                                             int adUnitPriority,
                                             long gateWaitDurationMs) {
        try {
            Yodo1MasAdQualityAnalytics.trackTimeout(adType, advertCode, adMediationUnitId, adNetworkUnitId, adSessionId, adRoundId, adUnitPriority, gateWaitDurationMs);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks once whether {@code com.mibefen.sdk.engine.MibeFen} can be loaded and caches the result.
     */
    private static boolean isAvailable() {
        // Double-checked locking on the volatile field runs Class.forName at most once; other
        // errors thrown during the lookup are not caught and leave the result unset.
        if (sAvailable == null) {
            synchronized (Yodo1MasAdQualityHelper.class) {
                if (sAvailable == null) {
                    try {
                        Class.forName("com.mibefen.sdk.engine.MibeFen");
                        sAvailable = Boolean.TRUE;
                    } catch (ClassNotFoundException ignored) {
                        sAvailable = Boolean.FALSE;
                    }
                }
            }
        }
        return sAvailable;
    }
}
