package com.elvelin.sirius.api

/** Consent jurisdiction and per-vendor consent flags for UserConsent. */
data class UserConsent(
    val jurisdiction: Jurisdiction,
    val consents: Map<VendorId, Boolean>
) {
    /** Privacy jurisdiction for UserConsent. */
    enum class Jurisdiction { GDPR, LGPD }
}
