/*
 * Lists the filters that can block an adapter request. filterId and getFromString both map through
 * the constant name, so renaming a constant changes the name that config lists must use.
 */
package com.elvelin.inventory.navidad.core.common

/**
 * The adapter filter kinds. Config filter lists name them by their constant name, e.g.
 * "TEST_SDK_FILTER".
 */
enum class AdapterFilters(val isBeConfigurable: Boolean = true) {
    /**
     * No constant passes an argument, so isBeConfigurable is true for every filter.
     */
    IBA_FILTER,
    HAS_CAP,
    CONNECTION_FILTER,
    STORAGE_FILTER,
    OPTOUT_FILTER,
    USERDATA_FILTER,
    SDK_STATE_FILTER,
    OVER_AGE_FILTER,
    UNDER_AGE_FILTER,
    UNKNOWN_OR_UNDER_AGE_FILTER,
    CUSTOM_AGE_FILTER,
    HB_DATA_FILTER,
    TEST_SDK_FILTER;

    val filterId: String
        get() = name

    /**
     * valueOf is case-sensitive, so "test_sdk_filter" throws while "TEST_SDK_FILTER" succeeds.
     */
    companion object {
        /**
         * Throws IllegalArgumentException for a name that is not a filter.
         */
        fun getFromString(value: String): AdapterFilters = valueOf(value)
    }
}
