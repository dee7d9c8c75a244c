/*
 * Wraps the MibeFen ad-quality engine for the MAS ad layer. initialize starts the engine with an
 * API key and reports at most one init analytics event; monitorAd registers loaded ads for
 * scanning; isAdBlocked and isNativeAdBlocked decide whether an ad may be shown. MAS advert codes
 * are turned into MibeFen AdSdk values through two lookup tables, and any code without a match
 * skips monitoring. Listeners from createAdQualityListener send analyzed and blocked events to
 * Yodo1MasAdQualityAnalytics, then to the caller's AdQualityCallback. Monitoring and block-check
 * errors are logged and become pass-through results.
 */
package com.drateno.mas.adprotection;

import android.content.Context;
import android.text.TextUtils;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.configuration.AHSdkDebug;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHAnalyze;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance per process, reached only through getInstance; the API key, the init flags and the
 * key source all live on that instance and are shared by every caller.
 */
final class Yodo1MasAdQualityHelperImpl {

    private static final String TAG = "[Yodo1MasAdQualityHelperImpl]";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object; without it another thread could see a non-null reference before the constructor has
     * finished.
     */
    private static volatile Yodo1MasAdQualityHelperImpl sInstance;

    private Yodo1MasAdQualityHelperImpl() {
    }

    /**
     * The unlocked first check skips locking once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static Yodo1MasAdQualityHelperImpl getInstance() {
        if (sInstance == null) {
            synchronized (Yodo1MasAdQualityHelperImpl.class) {
                if (sInstance == null) {
                    sInstance = new Yodo1MasAdQualityHelperImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Written by setApiKey and by initialize. isAdQualityAvailable reads only this field, so a key
     * stored through setApiKey makes the helper report available even though the engine was never
     * started.
     */
    private String mApiKey;
    /**
     * True while an attempt is in flight. It is cleared only on failure or on a synchronous
     * exception, so at most one attempt runs at a time.
     */
    private final AtomicBoolean mInitializing = new AtomicBoolean(false);
    /**
     * Set only by onSuccess and never cleared; once true, every later initialize call returns at
     * once.
     */
    private final AtomicBoolean mInitialized = new AtomicBoolean(false);

    /**
     * Latched true by the first init event and never reset. If a first attempt fails and a retry
     * later succeeds, only the failure is reported.
     */
    private final AtomicBoolean mDidEmitInitEvent = new AtomicBoolean(false);
    /**
     * Stays "none" until an initialize call gets past its guards; each such call overwrites it,
     * and it is sent with the init event.
     */
    private String mPendingApiKeySource = "none";

    /**
     * The compareAndSet lets exactly one caller through even when the success, failure and
     * exception paths race, so trackInit runs at most once per process.
     */
    private void emitInitEventOnce(String status, long loadTime, boolean enableLog, int errorCode, String errorMessage) {
        if (mDidEmitInitEvent.compareAndSet(false, true)) {
            Yodo1MasAdQualityAnalytics.trackInit(
                    status, loadTime, enableLog, errorCode, errorMessage, mPendingApiKeySource);
        }
    }

    /**
     * Only stores the key; it neither starts the engine nor affects mInitialized.
     */
    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    /**
     * The guards run in this order: empty key, already initialized, attempt in flight. For
     * example, a second call made while the first is pending returns at the compareAndSet; after
     * onFailure clears mInitializing, a third call starts a fresh attempt.
     */
    public void initialize(Context context, String apiKey, boolean enableLog, String apiKeySource) {
        if (TextUtils.isEmpty(apiKey)) {
            return;
        }
        if (mInitialized.get()) {
            return;
        }
        if (!mInitializing.compareAndSet(false, true)) {
            return;
        }

        this.mApiKey = apiKey;
        // This must be set before MibeFen.initialize, because the completion listener reads it
        // when emitting the init event.
        mPendingApiKeySource = TextUtils.isEmpty(apiKeySource) ? "none" : apiKeySource;

        // Captured before the configuration is built, so the reported load time covers building it
        // plus the engine's time until a callback or exception.
        final long startTime = System.currentTimeMillis();

        try {
            // The debug config carries the caller's enableLog flag, and the same flag is echoed
            // into the init event.
            AHSdkConfiguration config = new AHSdkConfiguration.Builder(this.mApiKey)
                    .withDebugConfig(new AHSdkDebug(enableLog))
                    .build();

            // Receives the application context rather than the caller's context, so the engine
            // holds a context that lives as long as the process.
            MibeFen.initialize(context.getApplicationContext(), config, new OnMibeFenInitializationCompleteListener() {
                @Override
                public void onFailure(InitializationFailureReason reason) {
                    // Clearing the flag here is what allows a retry. The listener runs on whatever
                    // thread MibeFen chooses, so the flags are atomics rather than plain fields.
                    mInitializing.set(false);

                    long elapsed = System.currentTimeMillis() - startTime;
                    // The error code is the enum ordinal, so it depends on the declaration order
                    // of InitializationFailureReason; reordering that enum changes the codes
                    // reported to analytics.
                    int errorCode = reason.ordinal();
                    String errorMessage = reason.getReadableHumanReason() != null
                            ? reason.getReadableHumanReason() : "";

                    emitInitEventOnce("failed", elapsed, enableLog, errorCode, errorMessage);
                }

                @Override
                public void onSuccess() {
                    // mInitializing is left true here. That is harmless, because the mInitialized
                    // check in initialize returns before the compareAndSet is reached.
                    mInitialized.set(true);

                    long elapsed = System.currentTimeMillis() - startTime;

                    emitInitEventOnce("success", elapsed, enableLog, 0, "");
                }
            });
        } catch (Exception e) {
            // Clearing the in-flight flag here lets a later call retry after a synchronous throw,
            // just as onFailure does.
            mInitializing.set(false);

            long elapsed = System.currentTimeMillis() - startTime;
            String errorMessage = e.getMessage() != null ? e.getMessage() : "";

            Yodo1MasLog.e(TAG, "MibeFen SDK initialization threw an exception: " + errorMessage);

            // -1 marks a synchronous exception, kept apart from listener failures, whose ordinal
            // codes are 0 or higher.
            emitInitEventOnce("failed", elapsed, enableLog, -1, errorMessage);
        }
    }

    public boolean isInitialized() {
        return mInitialized.get();
    }

    /**
     * Callers must pass a non-null code; both public callers reject null or empty codes first. The
     * lookup is case-sensitive: "APPLOVIN" gives MAX, "applovin" gives APPLOVIN, and "AppLovin"
     * gives NONE. Both maps are rebuilt on every call.
     */
    private AdSdk getAdSdkByMASAdvertCode(String advertCode) {
        if (advertCode.isEmpty()) {
            return AdSdk.NONE;
        }

        // The mediation keys are all upper case and the network keys all lower case, so no key
        // sits in both maps and the order of the checks never changes the result.
        if (mediationMapForMas().containsKey(advertCode)) {
            return mediationMapForMas().get(advertCode);
        } else if (networkMapForMas().containsKey(advertCode)) {
            return networkMapForMas().get(advertCode);
        }

        return AdSdk.NONE;
    }

    private Map<String, AdSdk> mediationMapForMas() {
        Map<String, AdSdk> mapping = new HashMap<>();
        // The mediation platform names map to the MibeFen mediation entries. For example,
        // "APPLOVIN" maps to MAX and "IRONSOURCE" maps to LEVELPLAY, not to the network entries.
        mapping.put("ADMOB", AdSdk.ADMOB);
        mapping.put("APPLOVIN", AdSdk.MAX);
        mapping.put("IRONSOURCE", AdSdk.LEVELPLAY);
        return mapping;
    }

    /**
     * Network codes are the lower-case MAS network identifiers; "gam_google", for instance,
     * resolves to GAM.
     */
    private Map<String, AdSdk> networkMapForMas() {
        Map<String, AdSdk> mapping = new HashMap<>();
        mapping.put("admob", AdSdk.ADMOB);
        mapping.put("gam_google", AdSdk.GAM);
        mapping.put("applovin", AdSdk.APPLOVIN);
        mapping.put("bidmachine", AdSdk.BID_MACHINE);
        mapping.put("bigo", AdSdk.BIGO_ADS);
        mapping.put("facebook", AdSdk.FACEBOOK);
        mapping.put("fyber", AdSdk.FYBER);
        mapping.put("inmobi", AdSdk.INMOBI);
        mapping.put("ironsource", AdSdk.IRONSOURCE);
        mapping.put("mintegral", AdSdk.MINTEGRAL);
        mapping.put("moloco", AdSdk.MOLOCO);
        mapping.put("pangle", AdSdk.PANGLE);
        mapping.put("unity", AdSdk.UNITY);
        mapping.put("vungle", AdSdk.VUNGLE);
        mapping.put("yandex", AdSdk.YANDEX);
        return mapping;
    }

    /**
     * Used only by the listeners below, to put readable network names into their debug logs.
     */
    public String mappingAdSdkToMasNetworkDisplayName(AdSdk adNetwork) {
        return Yodo1MasAdQualityNetworkNameUtils.getNetworkDisplayName(adNetwork);
    }

    /**
     * Returns null for a null format or any value outside the six cases. SPLASH_SCREEN maps to
     * AppOpen, and REWARDED to Reward. The result goes straight into the analytics calls, so they
     * may receive a null ad type.
     */
    private Yodo1Mas.AdType mappingAdSdkAdFormatToMasAdType(AdFormat adFormat) {
        if (adFormat == null) {
            return null;
        }
        switch (adFormat) {
            case BANNER:
                return Yodo1Mas.AdType.Banner;
            case INTERSTITIAL:
                return Yodo1Mas.AdType.Interstitial;
            case REWARDED_INTERSTITIAL:
                return Yodo1Mas.AdType.RewardedInterstitial;
            case REWARDED:
                return Yodo1Mas.AdType.Reward;
            case NATIVE:
                return Yodo1Mas.AdType.Native;
            case SPLASH_SCREEN:
                return Yodo1Mas.AdType.AppOpen;
            default:
                return null;
        }
    }

    /**
     * Checks only that a key is stored, not whether initialization succeeded.
     */
    public boolean isAdQualityAvailable() {
        return !TextUtils.isEmpty(mApiKey);
    }

    /**
     * This returns the object the caller should keep using. For full-screen formats it is the
     * MibeFen wrapper when one is produced; otherwise it is loadedMasFormatAd unchanged.
     * Monitoring errors are logged and swallowed, so ad flow never fails because of this method.
     */
    public Object monitorAd(String advertCode,
                            Yodo1Mas.AdType adType,
                            Object loadedAdNetworkFormat,
                            Object loadedMasFormatAd,
                            Yodo1MasAdQualityHelper.AdQualityCallback callback) {
        // Guards run before any engine call, so an empty or unmapped code returns the caller's ad
        // untouched.
        if (TextUtils.isEmpty(advertCode)) {
            Yodo1MasLog.d(TAG, "monitorAd skipped — advertCode is null or empty"
                    + " | adType=" + adType);
            return loadedMasFormatAd;
        }

        AdSdk adSdk = getAdSdkByMASAdvertCode(advertCode);
        if (adSdk == AdSdk.NONE) {
            Yodo1MasLog.d(TAG, "monitorAd skipped — no AdSdk mapping for advertCode='" + advertCode
                    + "' | adType=" + adType);
            return loadedMasFormatAd;
        }

        // Only these five types are handled. Any other type, AppOpen for example, is logged in the
        // default branch and its original ad is returned.
        switch (adType) {
            case Banner:
            case Interstitial:
            case Reward:
            case RewardedInterstitial:
            case Native:
                try {
                    // A new listener is built for each call, so each registration reports under
                    // its own advert code and callback.
                    AHAnalyze listener = createAdQualityListener(advertCode, callback);

                    // Full-screen formats return a wrapped ad that replaces the original when present
                    switch (adType) {
                        case Banner:
                            // Banner registration returns nothing, so the banner case always ends
                            // by returning the original ad.
                            MibeFen.addBannerView(adSdk, loadedAdNetworkFormat, listener);
                            break;
                        case Interstitial: {
                            // A non-null wrapper replaces the caller's ad; null means the caller
                            // keeps loadedMasFormatAd. The same rule applies to the two rewarded
                            // cases below.
                            Object wrapped = MibeFen.addInterstitial(adSdk, loadedAdNetworkFormat, loadedMasFormatAd, listener);
                            if (wrapped != null) return wrapped;
                            break;
                        }
                        case Reward: {
                            Object wrapped = MibeFen.addRewardedAd(adSdk, loadedAdNetworkFormat, loadedMasFormatAd, listener);
                            if (wrapped != null) return wrapped;
                            break;
                        }
                        case RewardedInterstitial: {
                            Object wrapped = MibeFen.addRewardedInterstitialAd(adSdk, loadedAdNetworkFormat, loadedMasFormatAd, listener);
                            if (wrapped != null) return wrapped;
                            break;
                        }
                        case Native:
                            // Native ads are not registered here; whether they render is decided
                            // later through isNativeAdBlocked.
                            Yodo1MasLog.d(TAG, "monitorAd: native ad monitoring is a render-time check,"
                                    + " no listener wrapping needed | advertCode=" + advertCode);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from building the listener or registering the ad ends here,
                    // and the method then returns the original ad.
                    Yodo1MasLog.e(TAG, "monitorAd failed | advertCode=" + advertCode
                            + " | adType=" + adType
                            + " | error=" + e.getMessage());
                }
                break;

            default:
                Yodo1MasLog.d(TAG, "monitorAd skipped — MibeFen does not support ad type: " + adType
                        + " | advertCode=" + advertCode);
                break;
        }

        // Reached for banner, native, a null wrapper, an unsupported type, or a caught error; in
        // every one of these the caller's ad passes through unchanged.
        return loadedMasFormatAd;
    }

    /**
     * This answers false whenever the code is missing, has no mapping, gets no result, or the
     * check throws. Ads therefore render unless MibeFen explicitly reports BLOCKED.
     */
    public boolean isNativeAdBlocked(String advertCode, Object adNativeObject, String unitId) {
        // Uses the same code validation and AdSdk lookup as monitorAd, so an ad that monitorAd
        // skipped is never reported as blocked here.
        if (TextUtils.isEmpty(advertCode)) {
            Yodo1MasLog.w(TAG, "isNativeAdBlocked skipped — advertCode is null or empty");
            return false;
        }

        AdSdk adSdk = getAdSdkByMASAdvertCode(advertCode);
        if (adSdk == AdSdk.NONE) {
            Yodo1MasLog.w(TAG, "isNativeAdBlocked skipped — no AdSdk mapping for advertCode='" + advertCode + "'");
            return false;
        }

        try {
            AdResult result = MibeFen.shouldBlockNativeAd(adSdk, adNativeObject, unitId);
            // A null result, or any state other than BLOCKED, counts as not blocked.
            boolean blocked = result != null
                    && AdStateResult.BLOCKED.equals(result.getAdStateResult());

            if (blocked) {
                Yodo1MasLog.d(TAG, "MibeFen: native ad is blocked, skipping render"
                        + " | advertCode=" + advertCode
                        + " | unitId=" + unitId);
            }

            return blocked;
        } catch (Exception e) {
            // Logged at warning level, and false is returned so rendering goes ahead.
            Yodo1MasLog.w(TAG, "MibeFen: isNativeAdBlocked check failed"
                    + " | advertCode=" + advertCode
                    + " | unitId=" + unitId
                    + " | error=" + e.getMessage());
            return false;
        }
    }

    /**
     * Needs no advert code: the engine is asked for the result it holds for adObject. Only the
     * three full-screen formats are checked; Banner, Native and every other type return false
     * before any engine call.
     */
    public boolean isAdBlocked(Yodo1Mas.AdType adType, Object adObject) {
        try {
            AdResult adResult;

            switch (adType) {
                case Interstitial:
                    adResult = MibeFen.getInterstitialResult(adObject);
                    break;
                case Reward:
                    adResult = MibeFen.getRewardedResult(adObject);
                    break;
                case RewardedInterstitial:
                    adResult = MibeFen.getRewardedInterstitialResult(adObject);
                    break;
                default:
                    return false;
            }

            // Like the native check, only an explicit BLOCKED state stops the show, and a null
            // result lets it go ahead.
            boolean blocked = adResult != null && AdStateResult.BLOCKED.equals(adResult.getAdStateResult());

            if (blocked) {
                Yodo1MasLog.d(TAG, "MibeFen: " + adType + " ad is blocked, skipping show.");
            }

            return blocked;
        } catch (Exception e) {
            // Unlike the native path this logs at error level, but it still returns false, so a
            // failed check never stops an ad from being shown.
            Yodo1MasLog.e(TAG, "MibeFen: isAdBlocked check failed"
                    + " | adType=" + adType
                    + " | error=" + e.getMessage());
            return false;
        }
    }

    /**
     * The advert code is captured at registration, so analytics report the code the ad was
     * monitored under, not one taken from MibeFen's event.
     */
    private AHAnalyze createAdQualityListener(String currentAdvertCode, Yodo1MasAdQualityHelper.AdQualityCallback finalCallback) {
        return new AHAnalyze() {
            @Override
            public void onAdAnalyzed(AdAnalyzedInfo adAnalyzedInfo) {
                // The display name appears only in the debug log; the analytics call below
                // receives the raw info object instead.
                String adNetworkDisplayName = adAnalyzedInfo != null && adAnalyzedInfo.getAdNetwork() != null
                        ? mappingAdSdkToMasNetworkDisplayName(adAnalyzedInfo.getAdNetwork())
                        : null;
                AdFormat adFormat = adAnalyzedInfo != null ? adAnalyzedInfo.getAdFormat() : null;

                Yodo1MasLog.d(TAG, "[ANALYZED]"
                        + " | adNetworkDisplayName=" + adNetworkDisplayName
                        + " | adFormat=" + (adAnalyzedInfo != null && adAnalyzedInfo.getAdFormat() != null ? adAnalyzedInfo.getAdFormat().toString() : null)
                        + " | unitId=" + (adAnalyzedInfo != null && adAnalyzedInfo.getUnitId() != null ? adAnalyzedInfo.getUnitId() : null)
                        + " | creativeId=" + (adAnalyzedInfo != null && adAnalyzedInfo.getCreativeId() != null ? adAnalyzedInfo.getCreativeId() : null)
                        + " | analyzedResult=" + (adAnalyzedInfo != null && adAnalyzedInfo.getAnalyzedResult() != null ? adAnalyzedInfo.getAnalyzedResult().toString() : null));

                // With no callback these fall back to -1 for the wait time, null for the strings
                // and 0 for the priority, and the analytics event is still sent.
                long gateWaitMs = finalCallback != null ? finalCallback.getGateWaitMs(true) : -1L;
                String adNetworkUnitId = finalCallback != null ? finalCallback.getAdNetworkUnitId() : null;
                String adSessionId = finalCallback != null ? finalCallback.getAdSessionId() : null;
                String multiUnitRoundId = finalCallback != null ? finalCallback.getMultiUnitRoundId() : null;
                int multiUnitPriority = finalCallback != null ? finalCallback.getMultiUnitPriority() : 0;

                // Analytics are recorded before the caller is notified, so the event is logged
                // even if the callback throws.
                Yodo1MasAdQualityAnalytics.trackAnalyzed(
                        adAnalyzedInfo,
                        mappingAdSdkAdFormatToMasAdType(adFormat),
                        currentAdvertCode,
                        gateWaitMs,
                        adNetworkUnitId,
                        adSessionId,
                        multiUnitRoundId,
                        multiUnitPriority);

                if (finalCallback != null) {
                    // Exceptions from the caller are caught here so they do not propagate into
                    // MibeFen's callback thread.
                    try {
                        finalCallback.onAdAnalyzed();
                    } catch (Exception e) {
                        Yodo1MasLog.e(TAG, "onAdAnalyzed callback threw: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onAdBlocked(AdIncidentInfo adIncidentInfo) {
                // Mirrors onAdAnalyzed: null-tolerant reads for logging, then the same
                // callback-derived fields go to trackBlocked.
                String adNetworkDisplayName = adIncidentInfo != null && adIncidentInfo.getAdNetwork() != null
                        ? mappingAdSdkToMasNetworkDisplayName(adIncidentInfo.getAdNetwork())
                        : null;
                AdFormat adFormat = adIncidentInfo != null ? adIncidentInfo.getAdFormat() : null;

                Yodo1MasLog.d(TAG, "[BLOCKED]"
                        + " | adNetworkDisplayName=" + adNetworkDisplayName
                        + " | adFormat=" + (adIncidentInfo != null && adIncidentInfo.getAdFormat() != null ? adIncidentInfo.getAdFormat().toString() : null)
                        + " | unitId=" + (adIncidentInfo != null && adIncidentInfo.getUnitId() != null ? adIncidentInfo.getUnitId() : null)
                        + " | creativeId=" + (adIncidentInfo != null && adIncidentInfo.getCreativeId() != null ? adIncidentInfo.getCreativeId() : null)
                        + " | blockReasons=" + (adIncidentInfo != null && adIncidentInfo.getBlockReasons() != null ? Arrays.toString(adIncidentInfo.getBlockReasons()) : null)
                        + " | shouldLoadNewAd=" + (adIncidentInfo != null && adIncidentInfo.getShouldLoadNewAd()));

                // getGateWaitMs is called with true here as well, so blocked and analyzed events
                // read the wait time the same way.
                long gateWaitMs = finalCallback != null ? finalCallback.getGateWaitMs(true) : -1L;
                String adNetworkUnitId = finalCallback != null ? finalCallback.getAdNetworkUnitId() : null;
                String adSessionId = finalCallback != null ? finalCallback.getAdSessionId() : null;
                String multiUnitRoundId = finalCallback != null ? finalCallback.getMultiUnitRoundId() : null;
                int multiUnitPriority = finalCallback != null ? finalCallback.getMultiUnitPriority() : 0;

                Yodo1MasAdQualityAnalytics.trackBlocked(
                        adIncidentInfo,
                        mappingAdSdkAdFormatToMasAdType(adFormat),
                        currentAdvertCode,
                        gateWaitMs,
                        adNetworkUnitId,
                        adSessionId,
                        multiUnitRoundId,
                        multiUnitPriority);

                if (finalCallback != null) {
                    try {
                        // When the incident info is null, the caller is told false for
                        // shouldLoadNewAd, matching the value written to the log above.
                        finalCallback.onAdBlocked(adIncidentInfo != null && adIncidentInfo.getShouldLoadNewAd());
                    } catch (Exception e) {
                        Yodo1MasLog.e(TAG, "onAdBlocked callback threw: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onAdIncident(AdIncidentInfo adIncidentInfo) {
                // Incident details are read but neither logged nor tracked
                if (adIncidentInfo != null && adIncidentInfo.getAdNetwork() != null) {
                    mappingAdSdkToMasNetworkDisplayName(adIncidentInfo.getAdNetwork());
                }
                if (adIncidentInfo != null && adIncidentInfo.getAdFormat() != null) {
                    adIncidentInfo.getAdFormat().toString();
                }
                if (adIncidentInfo != null && adIncidentInfo.getUnitId() != null) {
                    adIncidentInfo.getUnitId();
                }
                if (adIncidentInfo != null && adIncidentInfo.getCreativeId() != null) {
                    adIncidentInfo.getCreativeId();
                }
                if (adIncidentInfo != null && adIncidentInfo.getReportReasons() != null) {
                    Arrays.toString(adIncidentInfo.getReportReasons());
                }
            }
        };
    }
}
