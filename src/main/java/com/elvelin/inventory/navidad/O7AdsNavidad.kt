/*
 * Implements the O7Ads entry point by setting up dependency injection during init and then
 * forwarding each ad-format call to an ad unit object fetched by id from AdUnitRegistry. init must
 * run before anything else, because every injected field is lateinit and all other methods read
 * them. It stores the app key, builds the NavidadComponent, injects this instance, and registers
 * the component with the runtime holders. It then initializes privacy, persistence, config and
 * eager adapter startup, and finally launches discovery of external inventory providers. Load
 * calls are launched as coroutines and return at once, while show, hide, readiness and close calls
 * run on the caller's thread.
 */
package com.elvelin.inventory.navidad

import android.app.Activity
import android.content.Context
import android.view.View
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.api.O7Ads
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdIconData
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.ConfigInitMode
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryService
import com.elvelin.inventory.navidad.ads.util.retrieveAllPermissions
import com.elvelin.inventory.navidad.core.adapters.init.EagerAdapterInitService
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.registry.AdUnitRegistry
import com.elvelin.inventory.navidad.di.NavidadComponent
import com.elvelin.inventory.navidad.di.annotation.MainCoroutineDispatcher
import com.elvelin.inventory.navidad.di.global.NavidadDebugRuntime
import com.elvelin.inventory.navidad.di.global.NavidadRuntime
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import com.elvelin.inventory.navidad.spi.NavidadInventoryProvider
import java.util.ServiceLoader
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Navidad implementation of the [O7Ads] interface.
 *
 * This class serves as the main entry point for the Navidad SDK, providing a concrete
 * implementation for all advertising format operations. Ad units are retrieved
 * from the [AdUnitRegistry].
 */
open class O7AdsNavidad : O7Ads {

    /**
     * Holds the shared services, including the privacy service, the provider service and the task
     * executor whose scope backs coroutineScope; it is also handed to every discovered inventory
     * provider.
     */
    @Inject
    lateinit var appServices: AppServices

    /**
     * The qualifier selects the dispatcher bound as the main one in the component, instead of any
     * other CoroutineDispatcher binding.
     */
    @Inject
    @MainCoroutineDispatcher
    lateinit var mainDispatcher: CoroutineDispatcher

    /**
     * Source of every ad unit returned by the get methods at the end of the class, so each public
     * call resolves its unit here by id.
     */
    @Inject
    lateinit var adUnitRegistry: AdUnitRegistry

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var taskExecutorService: TaskExecutorService

    @Inject
    lateinit var persistenceService: PersistenceService

    @Inject
    lateinit var environmentInfo: EnvironmentInfo

    @Inject
    lateinit var configService: A11ConfigService

    @Inject
    lateinit var legislationService: LegislationService

    @Inject
    lateinit var adProviderService: AdProviderService

    @Inject
    lateinit var eagerAdapterInitService: EagerAdapterInitService

    @Inject
    lateinit var telemetryService: A11TelemetryService

    /**
     * Evaluated on every access rather than stored, so any load call made before init throws
     * because appServices is still uninitialized.
     */
    internal val coroutineScope: CoroutineScope
        get() = appServices.taskExecutorService.scope

    override fun init(
        applicationContext: Context,
        appKey: String,
        isChildDirected: Boolean?,
        configMode: ConfigInitMode
    ) {
        //Set the app key.
        AppKeyHolder.appKey = appKey

        //Generate the DI-related components and then inject them into O7AdsNavidad (hence the dependency on O7AdsNavidad)
        val element = NavidadComponent.create(applicationContext, this)
        // Only after this call are the lateinit fields set; the steps above it use only the
        // parameters and AppKeyHolder, and every step below depends on injected services.
        element.inject(this)

        //Initialize the component holders
        NavidadRuntime.init(element)
        // Both holders receive the same component instance that was just used for injection.
        NavidadDebugRuntime.init(element)

        //Provide Child Directed status if applicable
        appServices.privacyService.init(isChildDirected)

        //Initialize the PersistenceService
        persistenceService.initialize(applicationContext, element.felisConfig, environmentInfo)

        //Initialize the config
        configService.initialize(configMode)

        //Start any eager initialization of the adapters
        eagerAdapterInitService.start()

        //Initialize proxy providers
        coroutineScope.launch {
            // The try/finally sends the providers-loaded signal whether discovery completes,
            // throws or is cancelled.
            try {
                loadNavidadAdProviders(appServices)
            } finally {
                //Make sure we're signaling inventory providers being loaded
                appServices.adProviderService.markProvidersLoaded()
            }
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated(
        message = "Used only in tests."
    )
    /**
     * Runs synchronously on the caller's thread and shows the banner unit inside the given host
     * view.
     */
    fun startBanners(adUnitId: String, activity: Activity, hostView: A11ModalHostView, o7AdsShowCallback: O7AdsShowCallback) {
        getBanner(adUnitId).show(hostView, activity, o7AdsShowCallback)
    }

    @Suppress("DEPRECATION")
    @Deprecated(
        message = "Used only in tests."
    )
    /**
     * Unlike startBanners, the preload is launched on coroutineScope, so the method returns before
     * preloading starts; the result arrives through the callback.
     */
    override fun preloadBanners(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getBanner(adUnitId).preloadBanners(activity, o7AdsLoadCallback)
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated(
        message = "Used only in tests."
    )
    /**
     * Hides the banner unit for this id synchronously, without going through the coroutine scope.
     */
    override fun stopBanners(adUnitId: String) {
        getBanner(adUnitId).hide()
    }

    /**
     * Returns immediately; the interstitial unit is looked up and loaded inside the launched
     * coroutine, and its outcome is reported only through o7AdsLoadCallback.
     */
    override fun loadInterstitial(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getInterstitial(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    /**
     * Looks up and shows the unit on the calling thread with no coroutine, so the caller's thread
     * is the one the unit's show runs on.
     */
    override fun showInterstitial(adUnitId: String, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        getInterstitial(adUnitId).show(activity, o7AdsShowCallback)
    }

    /**
     * Follows the same launch-then-load pattern as loadInterstitial, applied to the rewarded unit.
     */
    override fun loadRewarded(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getRewarded(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    override fun showRewarded(adUnitId: String, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        getRewarded(adUnitId).show(activity, o7AdsShowCallback)
    }

    override fun loadNative(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getNative(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    /**
     * Queries the native unit synchronously and logs the result at debug level before returning
     * it.
     */
    override fun isNativeAdReady(adUnitId: String): Boolean {
        val isAdReady = getNative(adUnitId).isAdReady()
        logger().debug("isNativeAdReady() - isAdReady = $isAdReady - Exit")
        return isAdReady
    }

    override fun showNative(
        adUnitId: String,
        activity: Activity,
        o7AdsShowCallback: O7AdsShowCallback,
        adViews: Map<String, View>
    ) {
        // The adViews map is passed to the native unit unchanged, keyed by the caller's view
        // names.
        getNative(adUnitId).show(activity, o7AdsShowCallback, adViews)
    }

    override fun closeNative(adUnitId: String) {
        // Closes the native ad for this id on the calling thread.
        getNative(adUnitId).closeAd()
    }

    override fun loadMrec(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getMrec(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    /**
     * Like startBanners, the MREC is shown synchronously inside the supplied host view.
     */
    override fun showMrec(adUnitId: String, activity: Activity, hostView: A11ModalHostView, o7AdsShowCallback: O7AdsShowCallback) {
        getMrec(adUnitId).show(hostView, activity, o7AdsShowCallback)
    }

    /**
     * Splash and hot splash use separate registry lookups, so the same id can resolve to different
     * units for the two kinds.
     */
    override fun loadSplash(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getSplash(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    override fun showSplash(adUnitId: String, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        getSplash(adUnitId).show(activity, o7AdsShowCallback)
    }

    override fun loadHotSplash(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getHotSplash(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    override fun showHotSplash(adUnitId: String, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        getHotSplash(adUnitId).show(activity, o7AdsShowCallback)
    }

    override fun loadGameWallGrid(adUnitId: String, activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        coroutineScope.launch {
            getGameWallGrid(adUnitId).load(activity, o7AdsLoadCallback)
        }
    }

    override fun showGameWallGrid(adUnitId: String, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        getGameWallGrid(adUnitId).show(activity, o7AdsShowCallback)
    }

    /**
     * May return null, passing through whatever the game wall grid unit holds as its icon data.
     */
    override fun getGameWallGridIconData(adUnitId: String): List<AdIconData>? =
        getGameWallGrid(adUnitId).iconData

    /**
     * Load ad proxies that use reflection to provide external ad providers to the SDK.
     */
    internal suspend fun loadNavidadAdProviders(appServices: AppServices) {
        // Switches to Dispatchers.Default so the ServiceLoader scan and the provider calls run
        // there rather than on the executor scope's dispatcher.
        withContext(Dispatchers.Default) {
            // Uses the provider interface's own class loader to find implementations registered as
            // services.
            val loader = ServiceLoader.load(
                NavidadInventoryProvider::class.java,
                NavidadInventoryProvider::class.java.classLoader
            )
            // Each discovered provider registers its proxy factories through appServices; if one
            // throws, the loop stops, and the finally block in init still marks providers as
            // loaded.
            loader.forEach { navidadAdProviders ->
                navidadAdProviders.provideProxyFactories(
                    appServices
                )
            }
        }
    }

    /**
     * Collects the permission lists from the external permission providers registered with
     * adProviderService and merges them into one list.
     */
    override fun getExternalDangerousPermissions(): List<String> =
        appServices.adProviderService.retrieveExternalPermissionsProviders().retrieveAllPermissions()

    /**
     * The four public getters are interface overrides, while the native, splash, hot splash and
     * game wall grid getters are private and used only by this class.
     */
    override fun getBanner(adUnitId: String): AdType.Banner = adUnitRegistry.getBannerAdUnit(adUnitId)

    override fun getMrec(adUnitId: String): AdType.Mrec = adUnitRegistry.getMrecAdUnit(adUnitId)

    override fun getInterstitial(adUnitId: String): AdType.Interstitial = adUnitRegistry.getInterstitialAdUnit(adUnitId)

    override fun getRewarded(adUnitId: String): AdType.Rewarded = adUnitRegistry.getRewardedAdUnit(adUnitId)

    /**
     * Resolves the native unit for each native call, so readiness, show and close for one id go to
     * whatever unit the registry returns for it.
     */
    private fun getNative(adUnitId: String): AdType.Native = adUnitRegistry.getNativeAdUnit(adUnitId)

    private fun getSplash(adUnitId: String): AdType.Splash = adUnitRegistry.getSplashAdUnit(adUnitId)

    private fun getHotSplash(adUnitId: String): AdType.Splash = adUnitRegistry.getHotSplashAdUnit(adUnitId)

    private fun getGameWallGrid(adUnitId: String): AdType.GameWallGrid = adUnitRegistry.getGameWallGridAdUnit(adUnitId)
}
