/*
 * Tracks the active network through a ConnectivityManager callback that is registered on each
 * application resume and unregistered on pause, and passes changes on to registered listeners.
 * Every network query reads one ConnectionState snapshot, cached for up to 20 s under a lock and
 * invalidated by system callbacks and lifecycle events. An available event is dispatched on the
 * scope at once, while a lost event waits 3 s and is dropped if a fresh query then shows a working
 * network.
 */
package com.elvelin.felis.core.networking.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.elvelin.felis.base.logger.internal
import com.elvelin.felis.core.applicationstate.ApplicationState
import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.MainCoroutineScope
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver.OnNetworkAvailableListener
import com.elvelin.felis.core.util.TimeUtil
import com.elvelin.felis.core.util.addSynchronized
import com.elvelin.felis.core.util.forEachSynchronized
import com.elvelin.felis.core.util.removeSynchronized
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Grace period after which the cached connectivity state is fetched again.
 */
private const val MAX_CACHE_TIME_MS = 20_000

/**
 * Delay before dispatching a network lost event.
 */
private const val NETWORK_LOST_DELAY_MS = 3_000L

/**
 * Class used to get informed about network availability changes and query the current network state.
 * All listener callbacks will be executed in the main thread.
 */
class ConnectivityObserverImpl @Inject constructor(
    private val context: Context,
    applicationState: ApplicationState,
    @MainCoroutineScope val scope: CoroutineScope,
    @DefaultCoroutineDispatcher val defaultDispatcher: CoroutineDispatcher
) : ConnectivityObserver, DefaultLifecycleObserver {

    private val connectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Read and written in this class only through the Synchronized helpers, so listeners can be
     * added or removed while a dispatch iterates.
     */
    @VisibleForTesting
    internal val listeners = arrayListOf<OnNetworkAvailableListener>()

    private var connectivityStateCache: ConnectionState? = null

    private var connectivityStateCacheTime = 0L

    private val connectivityStateCacheLock = Any()

    /**
     * The delayed lost dispatch that is still waiting, kept so a repeated lost event restarts the
     * 3 s window instead of stacking a second one.
     */
    private var pendingNetworkLost: Job? = null

    private val callback = object : ConnectivityManager.NetworkCallback() {

        // Network last announced, which lets onCapabilitiesChanged notify once per new network
        // rather than on every capability update.
        private var lastReportedNetwork: Network? = null

        override fun onAvailable(network: Network) {
            log("System callback: onAvailable $network")
            clearConnectivityStateCache()
            // Announce only when the refreshed query sees the active network as usable, and
            // remember it so its later capability updates do not repeat the event.
            if (isNetworkAvailable) {
                lastReportedNetwork = network
                onNetworkAvailable()
            }
        }

        override fun onLost(network: Network) {
            log("System callback: onLost $network")
            clearConnectivityStateCache()
            // Recording the lost network keeps a later capability change on that same network from
            // announcing it again; the lost event itself is delayed in onNetworkLost.
            lastReportedNetwork = network
            onNetworkLost()
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // Drop the snapshot while unavailable so the next check queries the system again; a
            // different, usable network is announced as available.
            if (!isNetworkAvailable) {
                clearConnectivityStateCache()
            }
            if (network != lastReportedNetwork && isNetworkAvailable) {
                log("System callback: network capability change $network")
                lastReportedNetwork = network
                onNetworkAvailable()
            }
        }
    }

    override val isNetworkAvailable: Boolean
        get() = connectionState.isAvailable

    override val isNetworkValidated: Boolean
        get() = connectionState.isValidated

    override val isVpnInUse: Boolean
        get() = connectionState.isVpnInUse

    private val isWifi: Boolean
        get() = connectionState.isWifi

    override val isProxyInUse: Boolean
        get() = connectionState.isProxyInUse

    override val networkType: ConnectivityObserver.NetworkType?
        get() {
            // Validation decides the result: an available but unvalidated network reports null,
            // and any validated non-Wi-Fi transport counts as Cellular.
            return when {
                !isNetworkValidated -> null
                isWifi -> ConnectivityObserver.NetworkType.Wifi
                else -> ConnectivityObserver.NetworkType.Cellular
            }
        }

    init {
        // Ties callback registration to the application lifecycle through onResume and onPause.
        applicationState.lifecycle.addObserver(this)
    }

    private fun onNetworkAvailable() {
        scope.launch {
            log("Network available")
            listeners.forEachSynchronized { it.onNetworkAvailable() }
        }
    }

    private fun onNetworkLost() {
        pendingNetworkLost?.cancel()
        // Waits 3 s off the main scope, then clears the cache so the decision uses a fresh query;
        // a network that came back meanwhile suppresses the listener call, since available events
        // never cancel this job.
        pendingNetworkLost = scope.launch(defaultDispatcher) {
            delay(NETWORK_LOST_DELAY_MS)
            pendingNetworkLost = null
            clearConnectivityStateCache()
            when {
                isNetworkAvailable -> log("Network lost but connection is still working")
                else -> {
                    log("Network lost")
                    // Switches back to the scope's own context so lost listeners run there, as
                    // available listeners do.
                    withContext(scope.coroutineContext) {
                        listeners.forEachSynchronized { it.onNetworkLost() }
                    }
                }
            }
        }
    }

    override fun addListener(listener: OnNetworkAvailableListener) {
        listeners.addSynchronized(listener)
    }

    override fun removeListener(listener: OnNetworkAvailableListener) {
        listeners.removeSynchronized(listener)
    }

    override fun onResume(owner: LifecycleOwner) {
        clearConnectivityStateCache()
        // The cache was just cleared, so this is a fresh query; a network that is unavailable at
        // resume goes through the same 3 s lost path.
        if (!isNetworkAvailable) {
            // Simulate a lost event to start the timer.
            onNetworkLost()
        }
        // We recreate the network request at each resume.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Failures are logged and swallowed, leaving the observer to answer only from on-demand
        // queries until the next resume.
        try {
            connectivityManager.registerNetworkCallback(request, callback)
        } catch (se: SecurityException) {
            logE("Registering network callback failed", se)
        } catch (e: RuntimeException) {
            // Thrown when too many network callbacks are registered.
            logE("Too much network callback registered", e)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (se: SecurityException) {
            logE("Unregistering network callback failed", se)
        } catch (iae: IllegalArgumentException) {
            // Thrown if the network callback is not registered.
            logE("Network callback is not registered", iae)
        }
        // Cleared after unregistering, because no callbacks will invalidate the snapshot while
        // paused.
        clearConnectivityStateCache()
    }

    private val connectionState: ConnectionState
        get() {
            synchronized(connectivityStateCacheLock) {
                // Example: a snapshot stored at 40 000 ms is returned at 50 000 ms (age 10 000)
                // but rebuilt at 61 000 ms (age 21 000).
                val now = TimeUtil.elapsedRealtime()
                // If we already retrieved the state and it's still valid
                if (connectivityStateCache != null && now - connectivityStateCacheTime < MAX_CACHE_TIME_MS) {
                    // return cache
                    return connectivityStateCache!!
                }
                log("Refresh connectivity state")
                connectivityStateCache = retrieveConnectionState()
                connectivityStateCacheTime = now
                // Return a new state
                return connectivityStateCache!!
            }
        }

    private fun retrieveConnectionState(): ConnectionState {
        val activeNetwork = try {
            connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        } catch (se: SecurityException) {
            logE("Getting network capabilities failed", se)
            // Without permission to read capabilities, the network is taken as available and
            // validated, not Wi-Fi and not a VPN.
            return ConnectionState(true, true, false, { false })
        }
        // No active network yields an all-false state; the VPN check is deferred until
        // ConnectionState.isVpnInUse is first read.
        return ConnectionState(
            // Check for Internet access or a validated network
            isAvailable = activeNetwork?.run {
                hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } ?: false,
            // Check for Internet available without special condition
            isValidated = activeNetwork?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false,
            isWifi = activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false,
            isVpnInUseDelegate = {
                activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
            }
        )
    }

    private fun log(message: String) {
        Timber.internal("core").d("[ConnectivityObserverImpl] $message")
    }

    private fun logE(message: String, throwable: Throwable) {
        Timber.internal("core").w(throwable, "[ConnectivityObserverImpl] $message")
    }

    private fun clearConnectivityStateCache() {
        // Only the timestamp is reset: the age in connectionState then equals the whole elapsed
        // clock, which past 20 s forces a refetch, while the old object stays in place.
        connectivityStateCacheTime = 0
    }
}
