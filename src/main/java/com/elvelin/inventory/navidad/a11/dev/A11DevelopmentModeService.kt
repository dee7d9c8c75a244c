package com.elvelin.inventory.navidad.a11.dev

interface A11DevelopmentModeService {
    val showTestAds: Boolean
    /** Whether development mode is enabled. */
    var isDevMode: Boolean
    /**
     * Use this instead of writing showTestAds, which has no public setter.
     */
    fun setTestAds(value: Boolean)
}
