/*
 * User configuration: the isH flag, an optional country code and the showCountryCodeOverride flag.
 */
package com.elvelin.felis.core.config.domain

public data class User(
    val isH: Boolean,
    val countryCode: String?,
    val showCountryCodeOverride: Boolean
)
