package com.elvelin.inventory.api.errors

/**
 * Codes for errors occurring during ad show process.
 *
 * @suppress
 */
enum class ShowCode(override val id: String) : MediationErrorCode {
    MISSING_VIEW_CONTAINER("show.missing_view_container"),
    /**
     * This id alone has three parts, as "show.native.missing_views", to mark it as specific to
     * native ads.
     */
    NO_NATIVE_VIEWS_GIVEN("show.native.missing_views"),
    AD_NOT_READY("show.ad_not_ready"),
    AD_EXPIRED("show.ad_expired"),
    AD_INCOMPLETE("show.ad_incomplete"),
    UNKNOWN("show.undefined"),
}
