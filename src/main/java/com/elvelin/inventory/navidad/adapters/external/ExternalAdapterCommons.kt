/*
 * Runs ad network SDK initialization before ad loads and turns its outcome into load-failure
 * callbacks. initializeAndExecute checks the adapter's disable reason, then calls
 * initializeAdapter, which serializes init per network name through a shared map of mutexes, turns
 * the adapter's init callback into a suspending result, and waits out any delay a successful init
 * asks for. Only Success and Initialized let the caller's onExecute run; Failure and TimedOut
 * report SDK_NOT_INITIALIZED to the callback. initializeSdkFromConfig builds a proxy from a
 * config's factory and drives initializeAdapter eagerly, outside any load request.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.content.Context
import com.elvelin.inventory.api.adapter.AdProviderProxy
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.AdProviderProxyFactory
import com.elvelin.inventory.api.adapter.DisableReason
import com.elvelin.inventory.api.adapter.InitStatus
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.LegislationData
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import com.elvelin.inventory.navidad.o7.services.LegislationService
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ExternalAdapterCommons {

    /**
     * One mutex per network name, created on first use and kept for the object's lifetime, so
     * callers for the same network wait for one another while different networks can initialize in
     * parallel.
     */
    private val locks: ConcurrentHashMap<String, Mutex> by lazy {
        ConcurrentHashMap()
    }

    internal suspend fun initializeAndExecute(
        context: Context,
        adapter: AdProviderProxy,
        adNetwork: String,
        data: LegislationData,
        legalService: LegislationService,
        callback: AdProviderProxyCallback,
        onExecute: suspend () -> Unit
    ) {
        // An adapter disabled as child-directed is never initialized; the callback gets the fixed
        // "9501" failure and onExecute does not run.
        when (adapter.disabled) {
            DisableReason.ChildDirected -> {
                val fail = InitStatus.Failure("9501", "Adapter for $adNetwork is not enabled due to privacy reasons.")
                initializationFailed(callback, fail)
            }
            null -> {
                val status = initializeAdapter(adNetwork, adapter, context, data, legalService)
                when (status) {
                    is InitStatus.Failure -> {
                        logger().debug("SDK_INIT: Network $adNetwork failed to initialize ${status.error}")
                        initializationFailed(callback, status)
                    }
                    // Initialized means the adapter reports an earlier init, so the load goes
                    // ahead exactly as after a fresh Success.
                    InitStatus.Initialized -> {
                        logger().debug("SDK_INIT: Network $adNetwork already initialized, did not retry initialization.")
                        onExecute()
                    }
                    // A timeout carries no adapter error, so it is reported with a fixed message
                    // and the error code "0".
                    InitStatus.TimedOut -> {
                        logger().debug("SDK_INIT: Network $adNetwork failed to initialize - timed out")
                        initializationTimedOut(callback)
                    }
                    is InitStatus.Success -> {
                        logger().debug("SDK_INIT: Network $adNetwork successfully initialized")
                        onExecute()
                    }
                }
            }
        }
    }

    private fun initializationFailed(
        callback: AdProviderProxyCallback,
        fail: InitStatus.Failure
    ) {
        // The Failure's own message and code are passed into the request error, so the load
        // callback sees why the SDK did not start.
        callback.adLoadFailed(
            AdRequestError(
                AdAdapterLoadErrors.SDK_NOT_INITIALIZED,
                fail.error,
                fail.errorCode,
                null
            )
        )
    }

    private fun initializationTimedOut(callback: AdProviderProxyCallback) {
        callback.adLoadFailed(
            AdRequestError(
                AdAdapterLoadErrors.SDK_NOT_INITIALIZED,
                "Initialization timed out",
                "0",
                null
            )
        )
    }

    /**
     * Checks if the adapter needs to be initialized and initializes if it does
     *
     * @param adNetwork: the ad network for synchronization that is initializing.
     *    We want to generally have only one thread across the _whole_ sdk trying
     *    to init any one network.
     * @param adapter The adapter
     * @param context The application/activity context
     * @param data a packaging of the current consent state for the adapter to factor in to initialization
     *
     * @return the InitStatus
     */
    suspend fun initializeAdapter(
        adNetwork: String, adapter: AdProviderProxy, context: Context, data: LegislationData, legalService: LegislationService
    ): InitStatus {
        // Keyed only by adNetwork, so different adapter instances with the same network name share
        // one lock.
        val lock = locks.getOrPut(adNetwork) { Mutex() }

        lock.withLock {
            logger().debug("SDK_INIT: Check initialization status for network $adNetwork")
            // Suspends until the adapter calls its status callback, while still holding the lock,
            // so a later caller for this network waits until this one resolves or is cancelled.
            // After the first resume, or after cancellation, isActive is false, so the result of
            // any further call is dropped instead of resuming twice.
            val resolution = suspendCancellableCoroutine<InitStatus> { cont ->
                adapter.init(context, data, {
                    if (cont.isActive) {
                        cont.resume(it)
                    }
                }, { adapterPrivacy ->
                    logger().debug("SDK_INIT: Privacy for $adNetwork has been set")
                    // The adapter hands its privacy object over during init, and the current
                    // jurisdiction applies the consent state in data to it.
                    legalService.jurisdiction.resolvePrivacy(adapterPrivacy, context, data)
                })
            }
            logger().debug("SDK_INIT: Initialization checked - adapter $adapter from " +
                    "$adNetwork finished with resolution - " + when (resolution) {
                        is InitStatus.Failure -> "Failure - (adapter will need to initialize again)"
                        InitStatus.Initialized -> "Initialized - (adapter was already initialized, sdk did not initialize again)"
                        is InitStatus.Success -> "Success - (adapter successfully initialized)"
                        InitStatus.TimedOut -> "TimedOut - (adapter timed out, adapter will need to initialize again)"
                    }
                )
            // Only Success can carry delayLoad; the delay runs inside withLock, so other callers
            // for this network also wait it out before getting their own status.
            if (resolution is InitStatus.Success) {
                resolution.delayLoad?.apply { delay(this) }
            }
            return resolution
        }
    }

    /**
     * Eagerly initializes the network referenced in [adapterConfig].
     *
     * Rewarded-interstitial configs look up their [AdProviderProxyFactory] among the
     * [AdTypes.REWARDED] factories by implementation id and sdk id; all other configs
     * look it up by sdk id, [adType] and factory implementation.
     *
     * @return false when no factory exists for the config, true otherwise
     *    (also when the adapter is disabled and init is skipped)
     */
    suspend fun initializeSdkFromConfig(
        appServices: AppServices,
        context: Context,
        adapterConfig: NavidAdConfig.AdAdapterConfig,
        adType: AdTypes
    ): Boolean {
        val factory: AdProviderProxyFactory? =
            if (adapterConfig.adAdapterType == AdAdapterType.REWARDED_INTERSTITIAL) {
                appServices.adProviderService
                    .retrieveExternalSdkFactories(AdTypes.REWARDED)
                    .firstOrNull {
                        it.getImplementationId() == AdAdapterType.REWARDED_INTERSTITIAL.systemName &&
                            it.getSdkId() == adapterConfig.sdkId
                    }
            } else {
                appServices.adProviderService.retrieveExternalSdkFactories(
                    adapterConfig.sdkId,
                    adType,
                    adapterConfig.factoryImplementation
                )
            }
        if (factory == null) {
            logger().debug(
                "SDK_INIT: No proxy factory for ${adapterConfig.sdkId}/" +
                    "${adapterConfig.factoryImplementation} - skipping eager init"
            )
            return false
        }
        // The proxy is built from the config's placement, extras, IBA flag and server URL, and an
        // empty URL is passed when none is configured.
        val proxy = factory.create(
            adapterConfig.placement,
            adapterConfig.extMap,
            adapterConfig.isIba,
            adapterConfig.extObject.serverUrl.orEmpty()
        )
        // Any non-null disable reason skips init here, whereas initializeAndExecute reports a
        // failure for ChildDirected.
        if (proxy.disabled != null) {
            logger().debug(
                "SDK_INIT: ${adapterConfig.sdkId} adapter is disabled (${proxy.disabled}) - " +
                    "skipping eager init"
            )
            return true
        }
        // Consent data is built for this sdk id and IBA flag, the same pair that later keys the
        // lock and init.
        val data = SdkStateConfigurator.getLegislationData(
            adapterConfig.sdkId,
            adapterConfig.isIba,
            appServices.legislationService
        )
        // The InitStatus is discarded: true is returned whether init succeeded, failed or timed
        // out, since the result only says whether a factory was found.
        initializeAdapter(
            adapterConfig.sdkId,
            proxy,
            context,
            data,
            appServices.legislationService
        )
        return true
    }
}
