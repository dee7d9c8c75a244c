/*
 * Supplies app, device and locale facts, mostly computed once on first read from the package
 * manager, string resources and shared preferences. The platform string and the three locale
 * values sit in MutableLazy holders. The platform holder is invalidated by setPlatformSuffix. The
 * locale holders are invalidated on each resume that follows a pause. The constructor refreshes
 * the advertising ID and registers this object on the application lifecycle, and onPause and
 * onResume share the appPaused flag.
 */
package com.elvelin.felis.core.info

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.applicationstate.ApplicationState
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.di.annotation.StorageCoroutineDispatcher
import com.elvelin.felis.core.logger.LogMarker
import com.elvelin.felis.core.util.MutableLazy
import com.elvelin.felis.core.util.SignatureUtil
import com.elvelin.felis.core.util.getBooleanSafe
import com.elvelin.felis.core.util.getPackageInfoCompat
import com.elvelin.felis.core.util.getStringSafe
import com.elvelin.inventory.navidad.R
import dagger.Lazy
import java.io.File
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import android.content.res.Resources
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

internal class EnvironmentInfoImpl @Inject constructor(
    applicationState: ApplicationState,
    private val context: Context,
    private val advertisingIdInfoManager: AdvertisingIdInfoManager,
    @AppPreferences private val prefs: Lazy<SharedPreferences>,
    override val deviceInfo: DeviceInfo,
    @StorageCoroutineDispatcher private val storageDispatcher: CoroutineDispatcher,
) : EnvironmentInfoInternal, DefaultLifecycleObserver {

    /**
     * Taken when this object is constructed, not when the process starts.
     */
    override val startupTime: Long = System.currentTimeMillis()

    override val appId: String by lazy { context.packageName }

    override val backendAppId: String by lazy {
        // An empty override string falls back to appId.
        context.getString(R.string.felis_backend_app_id_override).ifEmpty { appId }
    }

    override val appInstallerPackageName: String by lazy {
        // API 30 and later use getInstallSourceInfo, older versions the deprecated call; an
        // exception, a null name or an empty name all give "unknown".
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(appId).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(appId)
            }
        }.getOrNull()?.takeIf { it.isNotEmpty() } ?: "unknown"
    }

    /**
     * Returns the stored token if there is one, else generates a random UUID and saves it, so
     * later reads and later launches get the same value.
     */
    override val appToken: String by lazy {
        prefs.get().getStringSafe(PREFS_KEY_APP_TOKEN, null) ?: UUID.randomUUID().toString().also {
            prefs.get().edit { putString(PREFS_KEY_APP_TOKEN, it) }
        }
    }

    override val appVersionCode: Long by lazy {
        // API 28 and later use longVersionCode, older versions widen the int versionCode; any
        // exception is logged and gives 1.
        try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfoCompat(context.packageName)
                .let { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong() }
        } catch (e: Exception) {
            logger().error(LogMarker.environmentInfo, "Error while retrieving version code", e)
            1L
        }
    }

    /**
     * PUBLICATION lets several threads compute at once and keeps the first result; a failure or a
     * null versionName gives an empty string.
     */
    override val appVersionName: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        runCatching { context.packageManager.getPackageInfoCompat(context.packageName).versionName.orEmpty() }
            .onFailure { logger().error(LogMarker.environmentInfo, "Couldn't retrieve app version", it) }
            .getOrDefault("")
    }

    override val appBuildType: AppBuildType by lazy {
        // The upper-cased resource must match an AppBuildType constant name exactly, or valueOf
        // throws IllegalArgumentException on first read.
        context.getString(R.string.felis_app_build_type).uppercase().let(AppBuildType::valueOf)
    }

    override val appBuildFlavor: String? by lazy {
        context.getString(R.string.felis_app_build_flavor).takeIf { it.isNotEmpty() }
    }

    /**
     * Built once on first read, so a platform suffix set afterwards does not appear in this
     * string.
     */
    override val userAgentName: String by lazy {
        "$appNameCompact/$appVersionName ($backendAppId; $platform; $libraryVersion) (gzip)"
    }

    /**
     * Read only by the _platform initializer and written by setPlatformSuffix.
     */
    private var platformSuffix: String? = null

    private val _platform = MutableLazy {
        val restId = context.getString(R.string.felis_config_rest_id)
        // For rest id "eu" and suffix "-tv" this gives "android-eu-tv"; an empty rest id and a
        // null suffix give "android".
        var platform = if (restId.isEmpty()) "android" else "android-$restId"
        platformSuffix?.let { platform += it }
        platform
    }

    override fun setPlatformSuffix(suffix: String?) {
        logger().debug("Set platform suffix: $suffix")
        platformSuffix = suffix
        // The holder is invalidated after the suffix is stored, so the next computation reads the
        // new suffix.
        _platform.invalidate()
    }

    private val _appLanguage = MutableLazy {
        context.getString(R.string.o7feliscore_app_language)
    }

    private val _countryCode = MutableLazy {
        // Reads systemLocale; an empty country gives "ZZ".
        systemLocale.value.country.takeIf { it.isNotEmpty() } ?: UNKNOWN_COUNTRY_CODE
    }

    private val systemLocale = MutableLazy {
        // Uses the system configuration, not the app's; an empty locale list logs a warning and
        // falls back to Locale.getDefault(), and checkNotNull throws IllegalStateException if the
        // result is null.
        checkNotNull(ConfigurationCompat.getLocales(Resources.getSystem().configuration).let { locales ->
            if (locales.isEmpty) {
                logger().warn(LogMarker.environmentInfo, "ConfigurationCompat returned empty locales")
                Locale.getDefault()
            } else {
                locales[0]
            }
        }) { "Empty locale" }
    }

    /**
     * Starts false, so a resume with no prior pause does no refresh.
     */
    private var appPaused: Boolean = false

    override val internalStoragePath: String by lazy {
        val indicatorPath = File(context.filesDir, ".elvelin")
        // The mkdirs result is not checked, and the path is returned either way.
        indicatorPath.mkdirs()
        indicatorPath.absolutePath
    }

    override fun onResume(owner: LifecycleOwner) {
        // The early return stops a resume without a prior pause from repeating the advertising ID
        // refresh already done in init.
        if (!appPaused) return
        appPaused = false

        advertisingIdInfoManager.refreshAdvertisingId()
        refreshLocale()
    }

    override fun onPause(owner: LifecycleOwner) {
        appPaused = true
    }

    private fun refreshLocale() {
        // countryCode is derived from systemLocale, so both are invalidated together.
        systemLocale.invalidate()
        _appLanguage.invalidate()
        _countryCode.invalidate()
    }

    override val platform: String by _platform

    override val appNameCompact: String
        get() = context.getString(R.string.felis_app_name_compact)

    override val appLanguage: String by _appLanguage

    override val countryCode: String by _countryCode

    override val appStoreGroup: String
        get() = context.getString(R.string.felis_app_store_group)

    override val publisherId: String
        get() = context.getString(R.string.felis_app_publisher_id)

    override val appSpecifiedOrientation: AppSpecifiedOrientation
        get() = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppSpecifiedOrientation.LANDSCAPE
        } else {
            AppSpecifiedOrientation.PORTRAIT
        }

    override val advertisingIdInfo: AdvertisingIdInfo?
        get() = advertisingIdInfoManager.advertisingIdInfo

    override suspend fun requireAdvertisingIdInfo(): AdvertisingIdInfo? = advertisingIdInfoManager.requireAdvertisingIdInfo()

    override fun addAdvertisingIdInfoListener(listener: EnvironmentInfo.AdvertisingIdInfoListener) {
        advertisingIdInfoManager.addAdvertisingIdInfoListener(listener)
    }

    override val certificateFingerprint: String?
        get() = SignatureUtil.getSignatures(context, context.packageName).firstOrNull()

    private var isFirstLaunch: Boolean? = null

    @Suppress("MagicNumber")
    override suspend fun isFirstLaunch(): Boolean = isFirstLaunch ?: withContext(storageDispatcher) {
        synchronized(this) {
            isFirstLaunch ?: run {
                val prefs = prefs.get()
                val isFirstLaunch = prefs.getBooleanSafe(PREFS_KEY_IS_FIRST_LAUNCH, true)
                if (isFirstLaunch) prefs.edit { putBoolean(PREFS_KEY_IS_FIRST_LAUNCH, false) }
                this@EnvironmentInfoImpl.isFirstLaunch = isFirstLaunch
                isFirstLaunch
            }
        }
    }

    override val libraryVersion: String
        get() = "3.2.4"

    init {
        // Runs at construction; onResume repeats this refresh only after a pause.
        advertisingIdInfoManager.refreshAdvertisingId()
        applicationState.lifecycle.addObserver(this)
    }

    companion object {
        internal const val PREFS_KEY_APP_TOKEN = "EnvironmentInfo.appToken"
        private const val PREFS_KEY_IS_FIRST_LAUNCH = "EnvironmentInfo.isFirstLaunch"
        private const val UNKNOWN_COUNTRY_CODE = "ZZ"
    }
}
