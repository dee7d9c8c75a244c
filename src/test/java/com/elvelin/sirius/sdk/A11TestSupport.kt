/*
 * Shared setup for the A11 tests. initWithStaticConfig and startOnlineApp prepare the Robolectric
 * application as a real app would. appServices reaches into the graph that init built.
 * CollectingLogger records log lines for assertions.
 */
package com.elvelin.sirius.sdk

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.di.global.NavidadDebugGraph
import com.elvelin.inventory.navidad.di.global.NavidadRuntime
import com.elvelin.sirius.api.Logger
import com.elvelin.stubs.adserver.AdServerStandIn
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app's part: WorkManager as an app initialises it, and A11.init with the stand-in server's config as static config. */
fun initWithStaticConfig(): Application {
    val app = RuntimeEnvironment.getApplication()
    // The executor runs each task on the calling thread, so WorkManager work runs synchronously
    // inside the test.
    WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
    // Port 0 picks a free port. The server only produces the config JSON and is stopped before
    // init uses it.
    val server = AdServerStandIn(0).start()
    val config = server.configJson()
    server.stop()
    A11.init(app, "app-key", config)
    // Advances the main looper by 100 ms so that work posted during init runs before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return app
}

/** The services the SDK's request builders read, from the graph init built (its debug view names them). */
fun appServices(): AppServices = (NavidadRuntime.require() as NavidadDebugGraph).appServices

/**
 * Keeps every message in arrival order and ignores priority. The copy-on-write list lets the SDK
 * append from any thread while the test reads.
 */
class CollectingLogger : Logger {
    val lines = CopyOnWriteArrayList<String>()
    override fun log(priority: Int, message: String) { lines += message }
}

/**
 * The app's part for remote config: its startup (ProcessLifecycleOwner), WorkManager, trust of the stand-in's
 * certificate, and an online device (Robolectric's active network has no capabilities; the SDK waits for INTERNET).
 */
fun startOnlineApp(): Application {
    val app = RuntimeEnvironment.getApplication()
    // Runs androidx.startup's provider, which would otherwise run when the app process starts.
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
    AdServerStandIn.installTrust()
    // Robolectric's active network reports no capabilities until these are set; INTERNET and
    // VALIDATED mark the device as online.
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    return app
}
