/*
 * General configuration carrying only the client country code, which may be null.
 */
package com.elvelin.felis.core.config.domain

public data class General(
    val clientCountryCode: String?
)
