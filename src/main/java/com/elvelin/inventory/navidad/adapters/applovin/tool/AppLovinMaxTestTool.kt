/*
 * Connects AppLovin MAX debug settings to the generic adapter test tool through two boolean
 * options and two debugger launchers. init must run first: it opens the preference store, copies
 * the stored values into the process-wide AppLovinMaxDebugValues, reads the manifest test flag and
 * pushes the stored values into the options. After that, option changes arrive through
 * onBoolValueChanged, which writes each value to both the in-memory holder and preferences. Before
 * init, preference reads return defaults and writes are silently dropped because the store is not
 * open.
 */
package com.elvelin.inventory.navidad.adapters.applovin.tool

import android.content.Context
import android.content.pm.PackageManager
import com.applovin.sdk.AppLovinSdk
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.a11.A11AdapterTestTool
import timber.log.Timber

/**
 * These keys link the option list to onBoolValueChanged, so if one side drifts from the other,
 * that toggle stops doing anything.
 */
private const val KEY_MAX_VERBOSE_LOGGING = "max-verbose-logging"
private const val KEY_MAX_CREATIVE_DEBUGGER = "max-creative-debugger"
private const val MANIFEST_TEST_ENV_KEY = "applovin.sdk.is_test_environment"

/**
 * Adapter test tool for AppLovin MAX: options for verbose logging and the Creative Debugger,
 * plus launchers for the Mediation Debugger and the Creative Debugger.
 *
 * Note: MAX test ads cannot be toggled at runtime — the SDK reads
 * `applovin.sdk.is_test_environment` from the AndroidManifest at start, so that flag is only read here.
 */
internal class AppLovinMaxTestTool :
    A11AdapterTestTool(
        initialOptions = listOf(
            Option.BooleanOption(
                KEY_MAX_VERBOSE_LOGGING,
                "MAX verbose logging",
                "Enables verbose logging for this adapter.\nAlways active if A11.setDevelopmentModeEnabled(true).",
            ),
            Option.BooleanOption(
                KEY_MAX_CREATIVE_DEBUGGER,
                "MAX Creative Debugger",
                "Enables the MAX Creative Debugger for this adapter.",
            ),
        ),
    ) {
    override val adapterId: String = "applovin"
    override val title: String = "AppLovin MAX Adapter"
    override val description: String =
        "MAX test ads are controlled at build time by AndroidManifest meta-data " +
            "`$MANIFEST_TEST_ENV_KEY` (true|false). The SDK reads it at process start, " +
            "so there is no runtime toggle here. Defaults to true in this app."
    /**
     * Each launcher wraps its SDK call in runCatching, so a debugger that fails to open is logged
     * instead of crashing the calling activity.
     */
    override val activityLaunchers: List<ActivityLauncher> = listOf(
        ActivityLauncher(
            title = "MAX - Mediation Debugger",
            launcher = { activity ->
                runCatching {
                    AppLovinSdk.getInstance(activity).showMediationDebugger()
                }.onFailure {
                    Timber.internal("max").e(it, "[AppLovinMaxTestTool] Failed to open Mediation Debugger.")
                }
            }
        ),
        ActivityLauncher(
            title = "MAX - Creative Debugger",
            launcher = { activity ->
                runCatching {
                    AppLovinSdk.getInstance(activity).showCreativeDebugger()
                }.onFailure {
                    Timber.internal("max").e(it, "[AppLovinMaxTestTool] Failed to open Creative Debugger.")
                }
            }
        ),
    )

    override fun init(context: Context) {
        AppLovinMaxPersistence.init(context)
        // Stored values are read once into locals, so the in-memory holder and the options get the
        // same values.
        val verboseLogging = AppLovinMaxPersistence.verboseLogging
        val creativeDebuggerEnabled = AppLovinMaxPersistence.creativeDebuggerEnabled

        AppLovinMaxDebugValues.verboseLogging = verboseLogging
        AppLovinMaxDebugValues.creativeDebuggerEnabled = creativeDebuggerEnabled
        // The test flag comes only from the manifest. It is refreshed on every init, and option
        // changes never write it.
        AppLovinMaxDebugValues.testAds = readManifestTestEnvironmentFlag(context)

        // Pushes the persisted values into the two options so the tool shows what was stored, not
        // the initial option state.
        updateOptionValue(KEY_MAX_VERBOSE_LOGGING, Value.Bool(verboseLogging))
        updateOptionValue(KEY_MAX_CREATIVE_DEBUGGER, Value.Bool(creativeDebuggerEnabled))
    }

    /** Reads the AndroidManifest `applovin.sdk.is_test_environment` meta-data flag. */
    private fun readManifestTestEnvironmentFlag(context: Context): Boolean = runCatching {
        // Any failure in this block, such as the package lookup throwing, is caught and becomes
        // false.
        val appInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // No meta-data bundle at all means the flag is treated as off.
        val metaData = appInfo.metaData ?: return@runCatching false
        when {
            metaData.containsKey(MANIFEST_TEST_ENV_KEY) -> {
                // A Boolean true passes the first check. A String value such as "TRUE" makes
                // getBoolean return its default false, and the case-insensitive string match then
                // accepts it.
                metaData.getBoolean(MANIFEST_TEST_ENV_KEY, false) ||
                    metaData.getString(MANIFEST_TEST_ENV_KEY)?.equals("true", ignoreCase = true) == true
            }
            else -> false
        }
    }.getOrDefault(false)

    /**
     * Keys other than the two options are ignored. Each change updates the in-memory holder for
     * the running process and the preferences so the choice survives a restart.
     */
    override fun onBoolValueChanged(key: String, value: Value.Bool) {
        when (key) {
            KEY_MAX_VERBOSE_LOGGING -> {
                AppLovinMaxDebugValues.verboseLogging = value.v
                AppLovinMaxPersistence.verboseLogging = value.v
            }
            KEY_MAX_CREATIVE_DEBUGGER -> {
                AppLovinMaxDebugValues.creativeDebuggerEnabled = value.v
                AppLovinMaxPersistence.creativeDebuggerEnabled = value.v
            }
        }
    }
}
