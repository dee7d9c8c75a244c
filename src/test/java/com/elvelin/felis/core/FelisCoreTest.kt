/*
 * Tests FelisCore.initialize against two trackers that the library finds through
 * META-INF/services. Since the library creates the tracker instances, they record into static
 * thread-safe lists and flags that the test reads. After one initialize the test checks
 * environment info, preferences, config and country, analytics delivery, the performance span,
 * network parameters and the application lifecycle, polling with waitUntil for work done on other
 * threads.
 */
package com.elvelin.felis.core

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.elvelin.felis.core.analytics.event.AnalyticsEvent
import com.elvelin.felis.core.analytics.event.external.EventType
import com.elvelin.felis.core.analytics.event.external.ExternalAnalyticsEvent
import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalTrackerId
import com.elvelin.felis.core.info.AppBuildType
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.felis.core.performance.PerformanceEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's primary analytics tracker, registered through META-INF/services. */
class TestAnalyticsTracker : AnalyticsTracker {
    /**
     * Both logging paths record, and every group reads as active.
     */
    override fun load(arg: Context) = Unit
    override fun logEvent(event: AnalyticsEvent) { events += event }
    override fun logEventIfActive(event: AnalyticsEvent) { events += event }
    override fun isGroupActive(groupId: String) = true

    /**
     * Written on the analytics thread and read on the test thread, hence a copy-on-write list.
     */
    companion object { val events = CopyOnWriteArrayList<AnalyticsEvent>() }
}

/** The app's external tracker, registered through META-INF/services; it runs on the injected scope. */
class TestExternalTracker : ExternalAnalyticsTracker() {
    /**
     * Subscribes only to AD_REVENUE; the test waits for an AdRevenueEvent in its events.
     */
    override val trackerId = ExternalTrackerId.AppsFlyer
    override val subscribedToEvents = listOf(EventType.AD_REVENUE)
    override fun loadComponents(arg: Context) = Unit
    override suspend fun initTrackingSdk() { initialized = true }
    override suspend fun updateTrackingSdk() = Unit
    override fun isTrackingSdkInitialized() = initialized
    override suspend fun logSubscribedEvent(event: ExternalAnalyticsEvent) { events += event }

    companion object {
        /**
         * Volatile because it is set from the tracker's coroutine and polled by the test thread.
         */
        @Volatile var initialized = false
        val events = CopyOnWriteArrayList<ExternalAnalyticsEvent>()
    }
}

/**
 * Polls every 10 ms for up to 5 s of real time without running the main looper, so it only suits
 * work done on other threads; FelisDisplayObstructionsTest uses it too.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    assertTrue("condition not met in 5 s", condition())
}

@RunWith(RobolectricTestRunner::class)
class FelisCoreTest {

    @Test
    fun initializeMakesEachServiceUsable() {
        val app = RuntimeEnvironment.getApplication()
        FelisCore.initialize(app)

        // environment info, from the app and the felis resources
        val env = FelisCore.environmentInfo
        assertEquals(app.packageName, env.backendAppId) // empty override: the package name
        assertEquals(AppBuildType.RELEASE, env.appBuildType)
        assertNull(env.appBuildFlavor) // empty flavor reads as none
        assertEquals("android", env.platform)

        // shared preferences: the current version code is stored at startup
        assertEquals(env.appVersionCode, FelisCore.sharedPreferences.getLong("versionCode", -1))

        // config (the checked-in ConfigImpl answers nothing yet), country manager on top of it
        runBlocking {
            assertNull(FelisCore.config.getUser())
            assertTrue(FelisCore.countryManager.isCountryCodeOverrideEnabled())
            // The override is also logged as a settings/country-select event with data SI, checked
            // below.
            FelisCore.countryManager.setUserCountryCodeOverride("SI")
            assertEquals("SI", FelisCore.countryManager.getCountryCode())
        }

        // analytics: plain, legacy JSON and external events reach the app's trackers
        // (in order, on the single analytics thread)
        FelisCore.analytics.logEvent("""{"eid":"no-gid"}""".toByteArray()) // unmappable: dropped
        // The legacy res field becomes elapsedTime: res 7 gives elapsedTime 7L.
        FelisCore.analytics.logEvent("""{"gid":"lg","eid":"le","res":7}""".toByteArray())
        FelisCore.analytics.logEvent(AnalyticsEvent(groupId = "g", eventId = "e"))
        waitUntil { TestExternalTracker.initialized }
        FelisCore.analytics.logEvent(ExternalAnalyticsEvent.AdRevenueEvent(0.5, "USD", "banner"))

        // performance tracker: the span started by initialize is reported as an analytics event
        FelisCore.performanceTracker.stopTracking("AppLoading")

        // Both the plain event and the performance event must have arrived before the list is
        // read.
        waitUntil { TestAnalyticsTracker.events.any { it.groupId == "g" } && TestAnalyticsTracker.events.any { it is PerformanceEvent } }
        val events = TestAnalyticsTracker.events
        assertTrue(events.any { it.groupId == "g" && it.eventId == "e" })
        assertTrue(events.any { it.groupId == "lg" && it.eventId == "le" && it.elapsedTime == 7L })
        assertTrue(events.none { it.eventId == "no-gid" })
        assertTrue(events.any { it.groupId == "settings" && it.eventId == "country-select" && it.data == "SI" })
        // The span name started by initialize comes back as param1 of the first PerformanceEvent.
        assertEquals("AppLoading", events.filterIsInstance<PerformanceEvent>().first().param1)
        waitUntil { TestExternalTracker.events.any { it is ExternalAnalyticsEvent.AdRevenueEvent } }

        // network utils: common query parameters for the backend (the app key is set by A11's init)
        AppKeyHolder.appKey = "app-key"
        // aId is the package name, lV is checked against 3.2.4 and aK is the app key set just
        // above.
        val params = FelisCore.networkUtils.commonQueryParamsProvider.generateParams()
        assertEquals(app.packageName, params["aId"])
        assertEquals("3.2.4", params["lV"])
        assertEquals("app-key", params["aK"])
        assertTrue(FelisCore.networkUtils.okHttpClient.interceptors.isNotEmpty())

        // application state: the process lifecycle
        assertSame(ProcessLifecycleOwner.get().lifecycle, FelisCore.applicationState.lifecycle)
    }
}
