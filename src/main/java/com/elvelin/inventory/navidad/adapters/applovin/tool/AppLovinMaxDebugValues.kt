package com.elvelin.inventory.navidad.adapters.applovin.tool

/**
 * Fields are volatile because they are written by the test tool and may be read from other
 * threads.
 */
internal object AppLovinMaxDebugValues {
    @Volatile
    var verboseLogging: Boolean = false

    @Volatile
    var creativeDebuggerEnabled: Boolean = false

    // Set from the AndroidManifest test environment flag when the test tool initializes.
    @Volatile
    var testAds: Boolean = false
}
