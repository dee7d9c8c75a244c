/*
 * Serves as the SDK entry point behind A11Api. Settings made before init() are held in
 * PreInitStorage. Each init() overload checks its arguments, starts error reporting and FelisCore,
 * may register host URLs, and hands a ConfigInitMode to O7AdsNavidad. It then replays the held
 * settings and sets isInitialized. After that, setters go straight to the services in
 * o7AdsNavidad.appServices, and ad getters become usable. Client Logger instances receive log
 * output through one Timber tree, which stays planted while at least one logger is registered.
 * Most public methods serialize on the private lock.
 */
package com.elvelin.inventory.navidad

import android.app.Activity
import android.app.Application
import android.content.Context
import com.elvelin.felis.base.logger.ClientTree
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.felis.core.FelisCore
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.felis.errorreporting.FelisErrorReporting
import com.elvelin.inventory.navidad.a11.config.ConfigInitMode
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.sirius.api.A11Api
import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.Logger
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.Privacy
import com.elvelin.sirius.api.PublisherProvidedSignals
import com.elvelin.sirius.api.RewardedAd
import com.elvelin.sirius.api.SafeAreaMode
import com.elvelin.sirius.api.UserConsent
import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

/**
 * o7AdsNavidad supplies the ad engine and the appServices that every post-init setter and getter
 * reaches. The default expression runs on each construction, so each runtime gets its own instance
 * unless one is passed in.
 */
class A11Runtime(
    private val o7AdsNavidad: O7AdsNavidad = O7AdsNavidad()
) : A11Api {

    private companion object {
        /**
         * Only the hostUrls-only init() treats an empty list as fatal. The combined init() logs
         * ERROR_HOST_URLS_EMPTY_BOOTSTRAP instead and carries on in static-only mode.
         */
        const val ERROR_HOST_URLS_EMPTY = "init() failed: hostUrls is empty! Please provide at least one url."
        const val ERROR_HOST_URLS_EMPTY_BOOTSTRAP =
            "init(): hostUrls is empty! Falling back to static-config-only mode; no remote config will be fetched."
        const val ERROR_ALREADY_INITIALIZED =
            "init() ignored: already initialized. First init() call wins; subsequent calls are no-ops."
        const val ERROR_STATIC_CONFIG_BLANK =
            "init() failed: staticConfig is blank! Please provide a valid config JSON."
    }

    /**
     * Becomes true only at the end of initInternal, after the buffered settings are replayed.
     * Nothing resets it, so an instance initializes at most once.
     */
    private var isInitialized = false
    /**
     * apiLoggerTree iterates this list on whatever thread logs, while addLogger and removeLogger
     * change it. Copy-on-write lets each iteration walk a stable snapshot.
     */
    private val loggers = CopyOnWriteArrayList<Logger>()
    /**
     * Lazy keeps one tree instance, so the later uproot targets the same object that was planted.
     */
    private val apiLoggerTree by lazy {
        ClientTree { priority, message ->
            for (logger in loggers) {
                logger.log(priority, message)
            }
        }
    }

    private val lock: Any = Any()
    /**
     * A null field means "never set", and only non-null fields are replayed at init.
     */
    private val preInitStore = PreInitStorage()
    /**
     * Each setter buffers its value before init and forwards it after init. Repeated calls before
     * init overwrite the field, so the last value wins.
     */
    override val privacy = object: Privacy {
        override fun setUserConsent(userConsent: UserConsent) {
            synchronized(lock) {
                log("setUserConsent($userConsent)")
                if (isInitialized) {
                    privacyService().setUserConsent(userConsent)
                } else {
                    preInitStore.userConsent = userConsent
                }
            }
        }

        override fun setDoNotSell(doNotSell: Boolean) {
            synchronized(lock) {
                log("setDoNotSell($doNotSell)")
                if (isInitialized) {
                    privacyService().setDoNotSell(doNotSell)
                } else {
                    preInitStore.doNotSell = doNotSell
                }
            }
        }

        // isChildDirected is passed straight into o7AdsNavidad.init rather than replayed. After
        // init there is nowhere to apply it, so the value is logged as an error and dropped.
        override fun setChildDirected(isChildDirected: Boolean) {
            synchronized(lock) {
                log("setChildDirected($isChildDirected)")
                if (isInitialized) {
                    Timber.client("init").e("isChildDirected can only be set before init()")
                } else {
                    preInitStore.isChildDirected = isChildDirected
                }
            }
        }
    }

    override val publisherProvidedSignals = object: PublisherProvidedSignals {
        // Null is forwarded as-is after init. Before init, a stored null is the same as "not set"
        // and is skipped by the replay. The same holds for installedApps and userId.
        override fun setPaidUser(isPaidUser: Boolean?) {
            log("setPaidUser($isPaidUser)")
            if (isInitialized) {
                publisherProvidedSignalsContext().setPaidUser(isPaidUser)
            } else {
                preInitStore.isPaidUser = isPaidUser
            }
        }
        override fun setInstalledApps(installedApps: List<String>?) {
            synchronized(lock) {
                log("setInstalledApps($installedApps)")
                if (isInitialized) {
                    publisherProvidedSignalsContext().setInstalledApps(installedApps)
                } else {
                    preInitStore.installedApps = installedApps
                }
            }
        }

        override fun setUserId(userId: String?) {
            synchronized(lock) {
                log("setUserId($userId)")
                if (isInitialized) {
                    publisherProvidedSignalsContext().setUserId(userId)
                } else {
                    preInitStore.userId = userId
                }
            }
        }
    }

    /**
     * Remote mode needs at least one host URL. For example, with hostUrls = [], the method logs
     * ERROR_HOST_URLS_EMPTY and returns with isInitialized still false, so a later init() call can
     * still succeed.
     */
    override fun init(
        application: Application,
        appKey: String,
        hostUrls: List<String>
    ) {
        synchronized(lock) {
            log("init(appKey=$appKey, hostUrls=$hostUrls)")

            // The already-initialized check runs before validation, so a repeated call never
            // re-runs initCore or overwrites the host URLs.
            if (rejectAlreadyInitialized()) return
            if (!hasHostUrls(hostUrls)) return

            initCore(application)
            setHostUrls(hostUrls)
            initInternal(application, appKey, ConfigInitMode.Remote)
        }
    }

    override fun init(
        application: Application,
        appKey: String,
        staticConfig: String,
    ) {
        synchronized(lock) {
            log("init(appKey=$appKey, staticConfig)")

            if (rejectAlreadyInitialized()) return
            // A blank staticConfig, such as "   ", aborts before any core setup.
            if (!hasStaticConfig(staticConfig)) return

            initCore(application)
            initInternal(application, appKey, ConfigInitMode.StaticOnly(staticConfig))
        }
    }

    /**
     * The staticConfig check is strict, but an empty host list is not. For example, hostUrls = []
     * logs an error and falls back to StaticOnly, while a non-empty list registers the hosts and
     * selects Bootstrap.
     */
    override fun init(
        application: Application,
        appKey: String,
        staticConfig: String,
        hostUrls: List<String>,
    ) {
        synchronized(lock) {
            log("init(appKey=$appKey, staticConfig, hostUrls=$hostUrls)")

            if (rejectAlreadyInitialized()) return
            if (!hasStaticConfig(staticConfig)) return

            // Core setup runs only after the argument checks pass, and before hosts are
            // registered.
            initCore(application)

            val mode = if (hostUrls.isEmpty()) {
                Timber.client("init").e(ERROR_HOST_URLS_EMPTY_BOOTSTRAP)
                ConfigInitMode.StaticOnly(staticConfig)
            } else {
                setHostUrls(hostUrls)
                ConfigInitMode.Bootstrap(staticConfig)
            }

            initInternal(application, appKey, mode)
        }
    }

    private fun rejectAlreadyInitialized(): Boolean {
        if (!isInitialized) return false
        Timber.client("init").e(ERROR_ALREADY_INITIALIZED)
        return true
    }

    private fun hasStaticConfig(staticConfig: String): Boolean {
        if (staticConfig.isNotBlank()) return true
        Timber.client("init").e(ERROR_STATIC_CONFIG_BLANK)
        return false
    }

    private fun hasHostUrls(hostUrls: List<String>): Boolean {
        if (hostUrls.isNotEmpty()) return true
        Timber.client("init").e(ERROR_HOST_URLS_EMPTY)
        return false
    }

    /**
     * HostProvider.setUrls splits the input into accepted and rejected URLs. Each rejected URL
     * gets its own error. If two URLs are given and both are rejected, three errors are logged,
     * yet init still continues in the mode the caller chose.
     */
    private fun setHostUrls(hostUrls: List<String>) {
        val result = HostProvider.setUrls(hostUrls)
        result.rejected.forEach { invalidUrl ->
            Timber.client("init").e(
                "init(): invalid host URL ignored: '$invalidUrl'. URLs must be valid HTTPS URLs."
            )
        }
        if (result.accepted.isEmpty()) {
            Timber.client("init").e(
                "init(): no valid host URLs provided! All URLs were rejected. URLs must be valid HTTPS URLs. Ad loads will fail with LoadError.INVALID_HOST_URL until a valid host URL is configured."
            )
        }
    }

    /**
     * applicationContext is used rather than the Application itself. Error reporting is loaded
     * before FelisCore.initialize, whose start and end breadcrumbs bracket that call.
     */
    private fun initCore(application: Application) {
        initErrorReporting(application.applicationContext)
        initFelisCore(application.applicationContext)
    }

    private fun initInternal(
        application: Application,
        appKey: String,
        mode: ConfigInitMode,
    ) {
        // preInitStore.isChildDirected is still null here if setChildDirected was never called.
        o7AdsNavidad.init(
            application.applicationContext,
            appKey,
            preInitStore.isChildDirected,
            mode
        )
        // The replay runs before isInitialized becomes true, so the services receive the buffered
        // values before any call is forwarded to them directly.
        applyOtherPreInitStoreContent()
        o7AdsNavidad.telemetryService.onSdkInit()
        isInitialized = true
        // Runs after the flag is set. Its failures are caught, so a broken debug module cannot
        // undo initialization.
        initA11DebugIfPresent(application.applicationContext)
    }

    @Synchronized
    override fun addLogger(logger: Logger) {
        log("addLogger(logger=$logger)")
        loggers.add(logger)
        if (loggers.size == 1) {
            Timber.plant(apiLoggerTree)
        }
    }

    @Synchronized
    override fun removeLogger(logger: Logger) {
        log("removeLogger(logger=$logger)")
        // Removing a logger that was never added leaves the list unchanged; the tree is uprooted
        // only when the last logger goes, as Timber holds it just once.
        if (loggers.remove(logger) && loggers.isEmpty()) {
            Timber.uproot(apiLoggerTree)
        }
    }

    /**
     * Does not check isInitialized and works before or after init().
     */
    override fun launchDebugMenu(activity: Activity) {
        log("launchDebugMenu()")
        launchA11DebugToolsActivityIfPresent(activity)
    }

    /**
     * Test ads exist only as a pre-init value, applied during the replay through the development
     * mode service. Calls after init are logged and ignored.
     */
    override fun setTestAds(enabled: Boolean) {
        synchronized(lock) {
            log("setTestAds(enabled=$enabled)")
            if (isInitialized) {
                Timber.client("init").e("setTestAds($enabled) ignored: This must be set before .init() call.")
            } else {
                preInitStore.testAds = enabled
            }
        }
    }

    override fun setSafeAreaMode(mode: SafeAreaMode) {
        synchronized(lock) {
            log("setSafeAreaMode($mode)")
            if (isInitialized) {
                safeAreaService().setSafeAreaMode(mode)
            } else {
                preInitStore.safeAreaMode = mode
            }
        }
    }

    /**
     * check() throws IllegalStateException before init. The four ad getters share this pattern and
     * differ only in which o7AdsNavidad method they call.
     */
    override fun getInterstitialAd(adUnitId: String): InterstitialAd {
        synchronized(lock) {
            log("getInterstitialAd(adUnitId=$adUnitId)")
            check(isInitialized) { "A11 is not initialized!" }
            return o7AdsNavidad.getInterstitial(adUnitId)
        }
    }

    override fun getRewardedAd(adUnitId: String): RewardedAd {
        synchronized(lock) {
            log("getRewardedAd(adUnitId=$adUnitId)")
            check(isInitialized) { "A11 is not initialized!" }
            return o7AdsNavidad.getRewarded(adUnitId)
        }
    }

    override fun getBannerAd(adUnitId: String): BannerAd {
        synchronized(lock) {
            log("getBannerAd(adUnitId=$adUnitId)")
            check(isInitialized) { "A11 is not initialized!" }
            return o7AdsNavidad.getBanner(adUnitId)
        }
    }

    override fun getMrecAd(adUnitId: String): MrecAd {
        synchronized(lock) {
            log("getMrecAd(adUnitId=$adUnitId)")
            check(isInitialized) { "A11 is not initialized!" }
            return o7AdsNavidad.getMrec(adUnitId)
        }
    }

    /**
     * These accessors read appServices on each call, so they are meant to be used only after
     * o7AdsNavidad.init has run.
     */
    private fun privacyService(): A11PrivacyService {
        return o7AdsNavidad.appServices.privacyService
    }

    private fun safeAreaService(): A11SafeAreaService {
        return o7AdsNavidad.appServices.safeAreaService
    }

    private fun developmentModeService(): A11DevelopmentModeService {
        return o7AdsNavidad.appServices.developmentModeService
    }

    private fun publisherProvidedSignalsContext(): A11PublisherProvidedSignalsContext {
        return o7AdsNavidad.appServices.publisherProvidedSignalsContext
    }

    /**
     * Applies each non-null buffered value to its service in a fixed order: privacy, publisher
     * signals, development mode, then safe area. Values that were never set leave the services'
     * own state untouched.
     */
    private fun applyOtherPreInitStoreContent() {
        val privacy = privacyService()
        val publisher = publisherProvidedSignalsContext()
        val dev = developmentModeService()

        preInitStore.userConsent?.let(privacy::setUserConsent)
        preInitStore.doNotSell?.let(privacy::setDoNotSell)
        preInitStore.userId?.let(publisher::setUserId)
        preInitStore.installedApps?.let(publisher::setInstalledApps)
        preInitStore.isPaidUser?.let(publisher::setPaidUser)
        preInitStore.testAds?.let(dev::setTestAds)
        preInitStore.devMode?.let { dev.isDevMode = it }

        preInitStore.safeAreaMode?.let { safeAreaService().setSafeAreaMode(it) }

        // Also clears isChildDirected, which o7AdsNavidad.init has already consumed. Later setters
        // no longer write here, because isInitialized is about to become true.
        preInitStore.clear()
    }

    /**
     * Each field mirrors one pre-init setter. The nullable types give a "not set" state that
     * differs from false or empty.
     */
    private class PreInitStorage {
        var isChildDirected: Boolean? = null
        var userConsent: UserConsent? = null
        var doNotSell: Boolean? = null
        var userId: String? = null
        var installedApps: List<String>? = null
        var isPaidUser: Boolean? = null
        var testAds: Boolean? = null
        var devMode: Boolean? = null
        var safeAreaMode: SafeAreaMode? = null

        fun clear() {
            isChildDirected = null
            userConsent = null
            doNotSell = null
            userId = null
            installedApps = null
            isPaidUser = null
            testAds = null
            devMode = null
            safeAreaMode = null
        }
    }

    /**
     * Looks up the Kotlin object's INSTANCE field and calls init(Context) on it by reflection. A
     * missing class means the optional debug module is absent and stays silent. Any other failure,
     * such as a missing method, goes to the internal log.
     */
    private fun initA11DebugIfPresent(applicationContext: Context) {
        runCatching {
            val debugClass = Class.forName("com.elvelin.sirius.sdk.A11Debug")
            val instance = debugClass.getField("INSTANCE").get(null)
            debugClass.getMethod("init", Context::class.java).invoke(instance, applicationContext)
        }.onFailure {
            if (it is ClassNotFoundException) {
                // A11Debug not a dependency, ignore
            } else {
                Timber.internal("init").e(it, "Could not init A11Debug!")
            }
        }
    }

    /**
     * Uses the same reflective lookup. Here a missing class is reported to the client log, since
     * the caller asked for the debug menu directly.
     */
    private fun launchA11DebugToolsActivityIfPresent(activity: Activity) {
        runCatching {
            val debugClass = Class.forName("com.elvelin.sirius.sdk.A11Debug")
            val instance = debugClass.getField("INSTANCE").get(null)
            debugClass.getMethod("launchDebugActivity", Activity::class.java).invoke(instance, activity)
        }.onFailure {
            if (it is ClassNotFoundException) {
                Timber.client("debug").e("Could not find A11DebugActivity. Did you include a11-sdk-debug dependency?")
            } else {
                Timber.internal("debug").e(it, "Could not launch A11DebugActivity!")
            }
        }
    }

    private fun initErrorReporting(context: Context) {
        FelisErrorReporting.load(context)
    }
    private fun initFelisCore(context: Context) {
        FelisErrorReporting.reportBreadcrumb("init", "start")
        FelisCore.initialize(context)
        FelisErrorReporting.reportBreadcrumb("init", "end")
    }

    /**
     * Most public entry points report their call and arguments here at debug level under the
     * "api-call" tag.
     */
    private fun log(message: String) {
        Timber.client("api-call").d(message)
    }
}
