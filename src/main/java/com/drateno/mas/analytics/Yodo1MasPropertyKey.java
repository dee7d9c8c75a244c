/*
 * Holds only string constants, grouped under numbered section banners, whose values serve as key
 * names; the class has no behaviour, and its private constructor means it is never instantiated.
 * Many values are spelled the same as literals that the ad request track data class writes into
 * its tracking JSON. Renaming a value here does not change those literals, so the two can drift
 * apart.
 */
package com.drateno.mas.analytics;

/**
 * Declared final and given no instance members, so callers only read its fields statically.
 */
public final class Yodo1MasPropertyKey {

    private Yodo1MasPropertyKey() {
    }

    // ==========================================
    // 1. event
    // ==========================================
    public static final String STATUS_CODE = "statusCode";
    /**
     * Map and JSON lookups on these keys are case-sensitive, so what must match is the exact
     * casing of the string value, not the constant name.
     */
    public static final String FAILURE_MESSAGE = "failureMessage";
    public static final String REQUEST_CONSENT_INFO_UPDATE = "requestConsentInfoUpdate";
    public static final String UMP_ON_SERVER = "umpOnServer";
    public static final String UMP_ON_LOCAL = "umpOnLocal";
    public static final String ENABLE_PRIVACY_DIALOG = "enablePrivacyDialog";
    public static final String CUSTOM_DATA = "customData";
    public static final String EXTRA_FIELDS = "extraFields";
    public static final String API_VERSION = "apiVersion";
    public static final String IS_SHOW_TRIGGERED = "isShowTriggered";
    public static final String IS_REQUEST_TRIGGERED = "isRequestTriggered";
    /**
     * Same spelling as the adMultiUnit key, which the tracking model always writes as a boolean.
     */
    public static final String AD_MULTI_UNIT = "adMultiUnit";
    /**
     * Same spelling as the adRoundId key, which the tracking model adds only when its round id is
     * non-null.
     */
    public static final String AD_ROUND_ID = "adRoundId";
    /**
     * Same spelling as the adUnitPriority key, which the tracking model writes only for a non-null
     * Integer, both at the top level and in each mediation entry.
     */
    public static final String AD_UNIT_PRIORITY = "adUnitPriority";

    // ==========================================
    // 2. eventParams (core)
    // ==========================================
    // coreParameters
    public static final String SDK_TYPE = "sdkType";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String API_HOST = "apiHost";
    public static final String API_PATH = "apiPath";
    public static final String METHOD = "method";
    public static final String USER_INTERACTED = "userInteracted";
    public static final String ENGINE_TYPE = "engineType";
    public static final String ENGINE_VERSION = "engineVersion";
    public static final String GAME_KEY = "gameKey";
    public static final String PUBLISH_CHANNEL_CODE = "publishChannelCode";

    // coreParameters - deviceProfile
    public static final String DEVICE_PROFILE_TRIGGER = "deviceProfileTrigger";
    /**
     * Every device profile value starts with the device prefix, which keeps these keys apart from
     * generic ones further down such as duration or result.
     */
    public static final String DEVICE_MANUFACTURER = "deviceManufacturer";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_OS_VERSION = "deviceOsVersion";
    public static final String DEVICE_CARRIER = "deviceCarrier";
    public static final String DEVICE_API_LEVEL = "deviceApiLevel";
    public static final String DEVICE_CPU_ARCHITECTURE = "deviceCpuArchitecture";
    public static final String DEVICE_CPU_CORES = "deviceCpuCores";
    /**
     * Several values carry a unit inside the key itself, here GB and below Ms, Sec and Pct, so
     * whatever fills them has to use the unit the key spells out.
     */
    public static final String DEVICE_TOTAL_MEMORY_GB = "deviceTotalMemoryGB";
    public static final String DEVICE_AVAILABLE_MEMORY_GB = "deviceAvailableMemoryGB";
    public static final String DEVICE_TOTAL_DISK_GB = "deviceTotalDiskGB";
    public static final String DEVICE_AVAILABLE_DISK_GB = "deviceAvailableDiskGB";
    public static final String DEVICE_IS_TABLET = "deviceIsTablet";
    public static final String DEVICE_IS_SIMULATOR = "deviceIsSimulator";
    public static final String DEVICE_SCREEN_DENSITY = "deviceScreenDensity";
    public static final String DEVICE_SCREEN_WIDTH_PIXELS = "deviceScreenWidthPixels";
    public static final String DEVICE_SCREEN_HEIGHT_PIXELS = "deviceScreenHeightPixels";
    public static final String DEVICE_TIER = "deviceTier";

    // coreParameters - environment
    public static final String DEVICE_CONNECTIVITY_TYPE = "deviceConnectivityType";
    public static final String DEVICE_CONNECTIVITY_QUALITY = "deviceConnectivityQuality";
    public static final String DEVICE_CONNECTIVITY_RTT_MS = "deviceConnectivityRttMs";
    public static final String DEVICE_BATTERY_PCT = "deviceBatteryPct";
    public static final String DEVICE_BATTERY_CHARGING = "deviceBatteryCharging";
    public static final String DEVICE_LOW_POWER_MODE = "deviceLowPowerMode";
    public static final String DEVICE_THERMAL_STATE = "deviceThermalState";
    public static final String DEVICE_IS_THERMAL_THROTTLING = "deviceIsThermalThrottling";
    public static final String DEVICE_LOW_DATA_MODE = "deviceLowDataMode";
    public static final String DEVICE_FOREGROUND_DURATION_SEC = "deviceForegroundDurationSec";

    // coreParameters - identity
    public static final String INSTALL_SOURCE = "installSource";
    /**
     * Unlike its neighbours, this value is snake_case, and a camelCase spelling would be a
     * different key, so it must stay exactly as written.
     */
    public static final String SIGNATURE_SHA1 = "signature_sha1";
    public static final String ROOTED = "rooted";
    public static final String INSTALLED_FROM_GOOGLE_PLAY = "installedFromGooglePlay";

    // analyticsMetadata
    public static final String SCHEMA_VERSION = "schemaVersion";
    /**
     * Also snake_case, unlike the camelCase keys around it.
     */
    public static final String ANR_OPTIMIZE_CONFIG = "anr_optimize_config";
    public static final String ANALYZED_RESULT = "analyzedResult";

    public static final String USER_IDENTIFIER = "userIdentifier";

    // ==========================================
    // 3. eventParams
    // ==========================================
    public static final String REPORT_REASONS = "reportReasons";

    // ==========================================
    // 4. eventParams (consent)
    // ==========================================
    public static final String USER_PURPOSE_CONSENTS = "userPurposeConsents";
    public static final String CUSTOM_PRIVACY_LINK = "customPrivacyLink";
    public static final String CUSTOM_TERMS_LINK = "customTermsLink";

    // ==========================================
    // 5. config
    // ==========================================
    public static final String SESSION_ID = "sessionId";
    public static final String IV_PACING_FREQUENCY = "ivPacingFrequency";
    public static final String IV_CAPPING_DAY_LIMIT = "ivCappingDayLimit";

    // ==========================================
    // 6. privacy
    // ==========================================
    public static final String GDPR = "GDPR";
    /**
     * Each privacy setting comes as a pair: the bare upper-case key and a companion with a Value
     * suffix. They are distinct keys, and their upper-case spelling departs from the camelCase
     * used elsewhere.
     */
    public static final String GDPR_VALUE = "GDPRValue";
    public static final String CCPA = "CCPA";
    public static final String CCPA_VALUE = "CCPAValue";
    public static final String COPPA = "COPPA";
    public static final String COPPA_VALUE = "COPPAValue";

    // ==========================================
    // 7. ad / mediation
    // ==========================================
    // adInfo / adPlacementParameters
    public static final String IS_REWARDED = "isRewarded";
    public static final String WAS_CLICKED = "wasClicked";
    public static final String AD_POOL_READY_COUNT = "adPoolReadyCount";
    public static final String HAS_CACHED_AD = "hasCachedAd";
    public static final String VIEW_DURATION_MS = "viewDurationMs";
    public static final String IS_AUTO_RETRY = "isAutoRetry";
    public static final String SHOULD_LOAD_NEW_AD = "shouldLoadNewAd";
    /**
     * Same spelling as the adSessionId key, which the tracking model repeats in the top-level
     * object and in every mediation and waterfall entry.
     */
    public static final String AD_SESSION_ID = "adSessionId";

    // adEventParameters / adUnitParameters
    public static final String AD_TYPE = "adType";
    /**
     * This is separate from ERROR_CODE and ERROR_MESSAGE below: the tracking model's top-level,
     * mediation and waterfall entries all use the ad-prefixed spellings.
     */
    public static final String AD_ERROR_CODE = "adErrorCode";

    public static final String AD_PLACEMENT = "adPlacement";

    public static final String AD_ERROR_MESSAGE = "adErrorMessage";
    public static final String AD_RESULT = "adResult";
    public static final String AD_SOURCE = "adSource";
    public static final String AD_SOURCE_UNIT_ID = "adSourceUnitId";
    public static final String AD_MEDIATION = "adMediation";
    public static final String AD_CREATIVE_ID = "adCreativeId";
    public static final String AD_IMPRESSION_ID = "adImpressionId";
    public static final String AD_MEDIATION_UNIT_ID = "adMediationUnitId";
    public static final String AD_CLOSE = "adClose";
    public static final String AD_CLOSE_SOURCE = "adCloseSource";
    public static final String ANOMALY_TYPE = "anomalyType";
    public static final String AD_COMPLETE = "adComplete";

    // mediations / waterfalls
    public static final String AD_UNIT_ID = "adUnitId";
    /**
     * In the tracking model, waterfall entries use adNetwork, while adNetworkName is filled at the
     * top level from a name lookup on the current source.
     */
    public static final String AD_NETWORK = "adNetwork";
    public static final String AD_NETWORK_NAME = "adNetworkName";
    public static final String AD_NETWORK_UNIT_ID = "adNetworkUnitId";
    public static final String AD_NETWORK_VERSION = "adNetworkVersion";
    /**
     * adDuration is the top-level duration key; per-entry durations use the bare duration key
     * below.
     */
    public static final String AD_DURATION = "adDuration";

    // aggregation request / response
    public static final String NETWORKS = "networks";
    public static final String MEDIATIONS = "mediations";
    public static final String MEDIATION = "mediation";
    public static final String RESPONSE_CODE = "responseCode";
    /**
     * The tracking model writes waterfalls only when it holds at least one entry.
     */
    public static final String WATERFALLS = "waterfalls";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String DURATION = "duration";
    public static final String RESULT = "result";
    public static final String ERROR_CODE = "errorCode";
    /**
     * The tracking model's matching field starts as unknown.
     */
    public static final String NETWORK_CONNECTIVITY = "networkConnectivity";
    public static final String USER_AGE = "userAge";
    public static final String SHOW_AGE_POP = "showAgePop";

    /**
     * This is a third duration spelling alongside duration and adDuration; they are separate keys,
     * not aliases.
     */
    public static final String DURATION_MILLISECOND = "durationMillisecond";

    // adReport related
    public static final String CURRENCY = "currency";
    public static final String REVENUE_PRECISION = "revenuePrecision";

    public static final String AD_INIT_FROM_CACHE = "adInitFromCache";

    public static final String AD_CONFIG = "adConfig";
    public static final String AD_QUALITY_GATE_WAIT_DURATION_MS = "adQualityGateWaitDurationMs";
    public static final String AD_QUALITY_GATE_TIMEOUT_MS = "adQualityGateTimeoutMs";

    //adQualityResult
    public static final String AD_QUALITY_RESULT = "adQualityResult";
    public static final String AD_QUALITY_PROVIDER = "adQualityProvider";
    public static final String AD_QUALITY_PROVIDER_VERSION = "adQualityProviderVersion";

    //adRevenue
    public static final String REVENUE = "revenue";
    public static final String REVENUE_REPORT = "revenueReport";
    public static final String REVENUE_VALID = "revenueValid";

    // init
    public static final String INIT_DURATION = "initDuration";
    public static final String INIT_ACTION = "initAction";
    public static final String LOAD_FORM = "loadForm";
    public static final String SHOW_FORM = "showForm";
    public static final String UMP_CONSENT_STATUS = "umpConsentStatus";
    public static final String CONSENT_STATUS = "consentStatus";
    public static final String IS_EU_COUNTRY = "isEUCountry";
    public static final String IS_ADMOB_SDK_EXIST = "isAdmobSDKExist";
    public static final String IS_UMP_FORM_AVAILABLE = "isUmpFormAvailable";
    public static final String SHOW_UMP_POP = "showUMPPop";

    /**
     * DENY_REASON is singular while BLOCK_REASONS and REPORT_REASONS are plural; these are
     * distinct spellings and must be used as written.
     */
    public static final String DENY_REASON = "denyReason";
    public static final String BLOCK_REASONS = "blockReasons";
}
