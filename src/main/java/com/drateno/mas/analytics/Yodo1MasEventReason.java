/*
 * Reason codes for ad analytics events, kept as string constants. The string values are what the
 * events carry, so changing a value changes what every user of that constant reports.
 */
package com.drateno.mas.analytics;

/**
 * Stable reason codes shared by ad analytics events.
 */
public final class Yodo1MasEventReason {

    public static final String SDK_NOT_READY = "SdkNotReady";
    public static final String NO_AD_CONFIG = "NoAdConfig";
    public static final String NO_ADAPTER = "NoAdapter";
    public static final String NO_NETWORK = "NoNetwork";
    public static final String FREQUENCY_CAPPED = "FrequencyCapped";
    public static final String DAILY_CAPPED = "DailyCapped";
    public static final String AD_QUALITY_BLOCKED = "AdQualityBlocked";
    public static final String AD_SERVING_LIMITED = "AdServingLimited";
    public static final String BACKGROUND = "Background";
    public static final String LOADING = "Loading";
    public static final String SHOWING = "Showing";
    public static final String NO_CACHED_AD = "NoCachedAd";
    public static final String LOAD_NOT_TRIGGERED = "LoadNotTriggered";
    public static final String AD_QUALITY_MONITOR_PENDING = "AdQualityMonitorPending";
    public static final String SKIP_DUE_TO_CACHED_AD = "SkipDueToCachedAd";
    public static final String NOT_MAIN_THREAD = "NotMainThread";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Yodo1MasEventReason() {
    }
}
