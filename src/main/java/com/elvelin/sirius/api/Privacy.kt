package com.elvelin.sirius.api

/** Privacy settings passed on to ad networks. */
interface Privacy {
    /** Whether the app is directed at children. */
    fun setChildDirected(isChildDirected: Boolean)

    /** Whether the user opted out of the sale of personal data. */
    fun setDoNotSell(doNotSell: Boolean)

    /** Jurisdiction and per-vendor consent of the user. */
    fun setUserConsent(userConsent: UserConsent)
}
