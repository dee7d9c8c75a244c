/*
 * Holds the short JSON key names that the ad configuration classes pass to Moshi's @Json(name =
 * ...) annotations, grouped by config section. Because each value is a const val, it is a
 * compile-time constant, which annotation arguments require, and it is inlined at every use. Keys
 * only need to differ within one JSON object, so the same string appears under several sections,
 * and a key's meaning depends on which object is being parsed.
 */
package com.elvelin.inventory.navidad.o7.config

object AdConfigConstants {
    // Common keys
    const val CONFIG_MAX_ITERATION = "mI"
    /**
     * The same "p" string is also used by YO_PD_PARAMS and ADAPTER_CONFIG_PLACEMENTS, so renaming
     * it here does not change those keys.
     */
    const val CONFIG_PARAMS = "p"

    const val CONFIG_STOP_CONDITIONS = "sCs"
    const val CONFIG_SELECTOR_TIMEOUT_S = "sTS"
    const val CONFIG_RETRY_INTERVAL_S = "rTIS"
    const val CONFIG_BANNER_RETRY_LOAD_INTERVAL_S = "bRLIS"
    const val CONFIG_AD_RETRY_LOAD_INTERVAL_S = "rLIS"
    const val CONFIG_BANNER_LOAD_COUNTER_LIMIT = "bLCL"
    const val CONFIG_REFRESH_INTERVAL_S = "rFIS"

    // AdConfig keys
    const val CONFIG_NAVIDAD = "nAC"
    const val CONFIG_AD_UNITS = "aUs"
    const val CONFIG_AD_SELECTOR_CONFIGS = "aSCs"
    /**
     * Same value as YO_AD_ADAPTER_CONFIGS, and AdSelectorConfig reads its adapter list under this
     * key.
     */
    const val CONFIG_AD_ADAPTER_CONFIGS = "aACs"
    const val CONFIG_YIELD_OPTIMIZER = "yOC"

    // YieldConfig keys
    const val YO_PD_TYPE = "t"
    const val YO_PD_AD_CALL_ORDER = "aCO"
    const val YO_FACTORY_NAME = "fN"
    const val YO_PD_PARAMS = "p"
    const val YO_PRICE_DISCOVERY_CONFIG = "pDC"
    const val YO_CACHER_CONFIG = "cC"
    const val YO_CACHER_MAX_CONCURRENT_AD_CALLS = "mCAC"
    const val YO_CACHER_AD_CACHE_CAPACITY = "aCC"
    const val YO_CACHER_TIMEOUT_GRACE_S = "tGS"
    const val YO_AD_ADAPTER_CONFIGS = "aACs"
    const val YO_FALLBACK_AD_ADAPTER_CONFIGS = "fAACs"

    // AdUnitConfig keys
    const val CONFIG_AD_UNIT_ID = "i"
    /**
     * The "t" string is shared with YO_PD_TYPE and CONFIG_HB_TEST_MODE.
     */
    const val CONFIG_AD_UNIT_TYPE = "t"

    // SelectorConfig keys
    const val CONFIG_SELECTOR_ID = "i"
    /**
     * ADAPTER_CONFIG_ADAPTER_LOAD_TIMEOUT_S is defined as this constant, so changing it renames
     * the key at both levels.
     */
    const val CONFIG_SELECTOR_ADAPTER_LOAD_TIMEOUT_S = "aLTS"
    const val CONFIG_WATERFALL_PAUSE_S = "wPS"
    const val CONFIG_EXTENDED_LOAD_TIMEOUT_S = "aELTS"
    /**
     * Despite the _TIMEOUT_S suffix, AdSelectorConfig binds this key and the next to
     * bannerReloadInterval and bannerRefreshInterval.
     */
    const val CONFIG_SELECTOR_BANNER_RELOAD_TIMEOUT_S = "bRIS"
    const val CONFIG_SELECTOR_BANNER_REFRESH_TIMEOUT_S = "bRFIS"
    const val DISABLE_ADAPTIVE_BANNER_AD_SIZE = "dAB"

    // BlockConfig keys
    const val CONFIG_MAX_STORAGE_SIZE = "mSS"
    const val CONFIG_DISPLAY_STRATEGY = "dS"
    const val CONFIG_DISPLAY_STRATEGY_ID = "i"
    /**
     * Has the same "aSTS" value as ADAPTER_CONFIG_ADAPTER_SHOW_TIMEOUT_S, but it is written out
     * separately rather than aliased, so changing one leaves the other as it is.
     */
    const val CONFIG_DISPLAY_STRATEGY_ADAPTER_SHOW_TIMEOUT_S = "aSTS"

    // HBConfig keys
    const val CONFIG_HB_TEST_MODE = "t"
    const val CONFIG_HB_SERVER_URL = "rSU"
    const val CONFIG_HB_VALID_PERIOD_S = "vPs"
    const val CONFIG_HB_AL = "aL"
    const val CONFIG_HB_BIDDING_REQUEST = "bR"
    const val CONFIG_HB_PRICE_THRESHOLD = "kvtT"
    const val CONFIG_HB_BIDDERS = "bCs"
    const val CONFIG_HB_IMPRESSION_TYPES = "iTs"
    const val CONFIG_HB_AD_REQUEST_TIMEOUT = "aRT"
    const val CONFIG_HB_OM_ENABLED = "omE"

    // Ad Adapter Config keys
    const val ADAPTER_CONFIG_ADAPTER_TYPE = "aT"
    const val ADAPTER_CONFIG_ADAPTER_SHOW_TIMEOUT_S = "aSTS"
    /**
     * Aliased rather than repeated, so the selector and adapter configs use the same load-timeout
     * key.
     */
    const val ADAPTER_CONFIG_ADAPTER_LOAD_TIMEOUT_S = CONFIG_SELECTOR_ADAPTER_LOAD_TIMEOUT_S
    const val ADAPTER_CONFIG_SCORE = "s"
    const val ADAPTER_CONFIG_PLACEMENTS = "p"
    const val ADAPTER_CONFIG_AD_PROVIDER_ID = "aC"
    const val ADAPTER_CONFIG_CREATIVE_CONTENT_TYPE = "cCT"
    const val ADAPTER_CONFIG_SDK_ID = "nI"
    const val ADAPTER_CONFIG_FACTORY_IMPL = "fI"
    const val ADAPTER_CONFIG_IBA = "iBA"
    /**
     * This key and the next alias the selector-level banner constants, which keeps the key string
     * identical at both levels.
     */
    const val ADAPTER_CONFIG_BANNER_RELOAD_TIMEOUT_S = CONFIG_SELECTOR_BANNER_RELOAD_TIMEOUT_S
    const val ADAPTER_CONFIG_BANNER_REFRESH_TIMEOUT_S = CONFIG_SELECTOR_BANNER_REFRESH_TIMEOUT_S
    const val ADAPTER_CONFIG_ALLOW_DATA_SHARING = "aDS"
    const val ADAPTER_CONFIG_CONTENT_RATING = "cR"
    const val ADAPTER_CONFIG_CONTENT_RATING_DEFAULT = "cRD"
    const val ADAPTER_CONFIG_FILTER_LIST = "fLs"
    const val ADAPTER_CONFIG_FILTER_LIST_PROVIDERS = "fLPs"
    const val ADAPTER_CONFIG_PRICE_TARGET = "pT"
    const val ADAPTER_CONFIG_PRICE_TARGET_CUSTOM_NAME = "upr_pb"
    const val ADAPTER_CONFIG_EXTERNAL = "ext"
    const val ADX_GENDER_KEY = "gender_O7"
    const val ADX_AGE_KEY = "age_O7"
}
