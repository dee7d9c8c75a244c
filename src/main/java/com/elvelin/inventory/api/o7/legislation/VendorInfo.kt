package com.elvelin.inventory.api.o7.legislation

// Data about the vendor to be passed to the ad framework
class VendorInfo(
    val isIbaAllowed: Boolean,
    val ibaRejectionReason: String?,
    val infoMap: Map<String, String>
) {
    /**
     * Keys used in infoMap; values are strings, so booleans are stored as text.
     */
    companion object {
        /**
         * Key referencing whether the current vendor is an IAB vendor
         */
        const val IS_IAB_VENDOR = "isIabVendor"

        /**
         * Key referencing whether the system has opted out of interest-based advertising
         */
        const val IS_SYSTEM_OPT_OUT = "isSystemOptOut"

        /**
         * Key referencing whether the current user has passed the minimum age necessary to
         * display interest-based advertisements.
         */
        const val IS_ADVERTISING_AGE_LIMIT_PASSED = "isAdvertisingAgeLimitPassed"
    }
}
