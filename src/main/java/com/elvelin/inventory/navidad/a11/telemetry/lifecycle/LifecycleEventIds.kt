/*
 * Defines the string identifiers for lifecycle events, grouped by prefix: api- for calls and
 * callbacks of the public A11 API, int- for internal selection, filtering and cache decisions, and
 * adp- for adapter-level requests and callbacks. ALL gathers every constant into one set, built
 * once when the object is first used.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

internal object LifecycleEventIds {

    // Public A11 API
    const val API_AD_LOAD = "api-ad-load"
    const val API_AD_LOAD_FAILED = "api-ad-load-failed"
    const val API_AD_LOADED = "api-ad-loaded"
    const val API_AD_SHOW = "api-ad-show"
    const val API_AD_SHOW_FAILED = "api-ad-show-failed"
    const val API_AD_SHOWN_CALLBACK = "api-ad-shown-callback"
    const val API_AD_REVENUE = "api-ad-revenue"
    const val API_AD_CLICKED = "api-ad-clicked"
    const val API_REWARD_EARNED = "api-reward-earned"
    const val API_AD_EXPANDED = "api-ad-expanded"
    const val API_AD_COLLAPSED = "api-ad-collapsed"
    const val API_AD_CLOSED = "api-ad-closed"

    // Internal inventory decisions
    const val INT_SELECTION_STARTED = "int-selection-started"
    const val INT_SELECTION_START_FAILED = "int-selection-start-failed"
    const val INT_SELECTOR_STARTED = "int-selector-started"
    const val INT_SELECTOR_START_FAILED = "int-selector-start-failed"
    const val INT_RTB_LOADER_REQUEST_FILTERED = "int-rtb-loader-request-filtered"
    const val INT_AD_REQUEST_FILTERED = "int-ad-request-filtered"
    const val INT_SELECTOR_FINISHED = "int-selector-finished"
    const val INT_SELECTOR_STOPPED = "int-selector-stopped"
    const val INT_SELECTION_FINISHED = "int-selection-finished"
    const val INT_AD_RETRIEVED = "int-ad-retrieved"
    /**
     * The block ids have started, finished and start-failed variants, like the selection and
     * selector ids above, but no stopped variant, which only the selector has.
     */
    const val INT_SELECTION_BLOCK_STARTED = "int-selection-block-started"
    const val INT_SELECTION_BLOCK_FINISHED = "int-selection-block-finished"
    const val INT_SELECTION_BLOCK_START_FAILED = "int-selection-block-start-failed"
    const val INT_AD_CACHE_PURGE = "int-ad-cache-purge"

    // ADP adapters
    const val ADP_RTB_LOADER_REQUESTED = "adp-rtb-loader-requested"
    const val ADP_RTB_LOADER_LOADED = "adp-rtb-loader-loaded"
    const val ADP_RTB_LOADER_LOAD_FAILED = "adp-rtb-loader-load-failed"
    /**
     * No-fill is its own id, separate from load failure, for both RTB loader requests and plain ad
     * requests.
     */
    const val ADP_RTB_LOADER_NOFILL = "adp-rtb-loader-nofill"
    const val ADP_AD_REQUESTED = "adp-ad-requested"
    const val ADP_AD_LOADED = "adp-ad-loaded"
    const val ADP_AD_LOAD_FAILED = "adp-ad-load-failed"
    const val ADP_AD_LOAD_NOFILL = "adp-ad-load-nofill"
    /**
     * From here on, the adp ids repeat the api show, show-failed, shown-callback, revenue, click,
     * reward, expand, collapse and close ids one for one, with adp- in place of api-.
     */
    const val ADP_AD_SHOW = "adp-ad-show"
    const val ADP_AD_SHOW_FAILED = "adp-ad-show-failed"
    const val ADP_AD_SHOWN_CALLBACK = "adp-ad-shown-callback"
    const val ADP_AD_REVENUE = "adp-ad-revenue"
    const val ADP_AD_CLICKED = "adp-ad-clicked"
    const val ADP_REWARD_EARNED = "adp-reward-earned"
    const val ADP_AD_EXPANDED = "adp-ad-expanded"
    const val ADP_AD_COLLAPSED = "adp-ad-collapsed"
    const val ADP_AD_CLOSED = "adp-ad-closed"

    /**
     * This set must be kept in step with the constants above, because a new constant left out of
     * it is simply absent from ALL. It lists each constant once, 43 in all: 12 api, 14 int and 17
     * adp. All the strings are distinct, so the set also holds 43 entries.
     */
    val ALL: Set<String> = setOf(
        API_AD_LOAD, API_AD_LOAD_FAILED, API_AD_LOADED, API_AD_SHOW, API_AD_SHOW_FAILED,
        API_AD_SHOWN_CALLBACK, API_AD_REVENUE, API_AD_CLICKED, API_REWARD_EARNED,
        API_AD_EXPANDED, API_AD_COLLAPSED, API_AD_CLOSED,
        INT_SELECTION_STARTED, INT_SELECTION_START_FAILED, INT_SELECTOR_STARTED,
        INT_SELECTOR_START_FAILED, INT_RTB_LOADER_REQUEST_FILTERED, INT_AD_REQUEST_FILTERED, INT_SELECTOR_FINISHED,
        INT_SELECTOR_STOPPED, INT_SELECTION_FINISHED, INT_AD_RETRIEVED,
        INT_SELECTION_BLOCK_STARTED, INT_SELECTION_BLOCK_FINISHED,
        INT_SELECTION_BLOCK_START_FAILED, INT_AD_CACHE_PURGE,
        ADP_RTB_LOADER_REQUESTED, ADP_RTB_LOADER_LOADED, ADP_RTB_LOADER_LOAD_FAILED,
        ADP_RTB_LOADER_NOFILL, ADP_AD_REQUESTED, ADP_AD_LOADED, ADP_AD_LOAD_FAILED,
        ADP_AD_LOAD_NOFILL, ADP_AD_SHOW, ADP_AD_SHOW_FAILED, ADP_AD_SHOWN_CALLBACK,
        ADP_AD_REVENUE, ADP_AD_CLICKED, ADP_REWARD_EARNED, ADP_AD_EXPANDED,
        ADP_AD_COLLAPSED, ADP_AD_CLOSED,
    )
}
