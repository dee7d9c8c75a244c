package com.elvelin.felis.core.config.domain

/**
 * Equality and hashing compare only the package name, so two instances with the same name are
 * equal.
 */
data class ExternalApp(
    /** The package name of an [ExternalApp]. Ex: "com.android.vending"*/
    val packageName: String
)
