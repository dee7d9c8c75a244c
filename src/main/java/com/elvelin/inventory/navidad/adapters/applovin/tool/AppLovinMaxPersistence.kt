package com.elvelin.inventory.navidad.adapters.applovin.tool

import android.content.Context
import android.content.SharedPreferences

internal object AppLovinMaxPersistence {

    private const val PREFS_NAME = "applovin_max_debug_prefs"
    private const val KEY_VERBOSE_LOGGING = "verbose_logging"
    private const val KEY_CREATIVE_DEBUGGER = "creative_debugger"
    private const val VERBOSE_LOGGING_DEFAULT = false

    private var shPref: SharedPreferences? = null

    /**
     * Keeps the first SharedPreferences; later calls are no-ops. Uses the application context so
     * no Activity is held by this singleton.
     */
    fun init(appContext: Context) {
        if (shPref != null) return
        shPref = appContext.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Before init both properties read as false and writes are silently dropped, since every
     * access goes through the nullable shPref.
     */
    var verboseLogging: Boolean
        get() = shPref?.getBooleanSafe(KEY_VERBOSE_LOGGING, VERBOSE_LOGGING_DEFAULT) ?: VERBOSE_LOGGING_DEFAULT
        set(value) { shPref?.edit()?.putBoolean(KEY_VERBOSE_LOGGING, value)?.apply() }

    var creativeDebuggerEnabled: Boolean
        get() = shPref?.getBooleanSafe(KEY_CREATIVE_DEBUGGER, false) ?: false
        set(value) {
            // apply writes asynchronously, so a crash right after toggling can lose the change.
            shPref?.edit()?.putBoolean(KEY_CREATIVE_DEBUGGER, value)?.apply()
        }

    // Note: MAX test ads is intentionally NOT persisted here. The SDK reads the
    // `applovin.sdk.is_test_environment` AndroidManifest meta-data once at process
    // start, so the value must come from build/manifest, not a runtime preference.
}
