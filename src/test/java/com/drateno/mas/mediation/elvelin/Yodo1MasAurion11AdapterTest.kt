// J21: the test acts as the mediation host of the plug-in. Runs against the ad-server stand-in: the
// hosts file points the plug-in's host name (AdServerStandIn.PLUGIN_HOST) at 127.0.0.1, port 443.
package com.drateno.mas.mediation.elvelin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.startup.InitializationProvider
import com.drateno.mas.error.Yodo1MasError
import com.drateno.mas.helper.Yodo1MasHelper
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase
import com.drateno.mas.mediation.Yodo1MasAdapterBase
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase
import com.elvelin.inventory.renderer.R
import com.elvelin.sirius.sdk.rtb.DrawingWebView
import com.elvelin.stubs.adserver.AdServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DrawingWebView::class])
class Yodo1MasAurion11AdapterTest {

    /**
     * One server per test instance, started at construction and stopped by stop() after the test.
     */
    private val server = AdServerStandIn().start()
    /**
     * Each callback appends a short label; the test compares the whole list in order.
     */
    private val heard = mutableListOf<String>()

    @After
    fun stop() = server.stop()

    /** Idles the main looper (the plug-in and the SDK post to it) while background work runs, until the condition holds. */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        // Real-time limit of 15 s; each round runs 100 ms of main-looper time and sleeps 10 ms so
        // work on other threads can progress, and the failure message lists everything heard.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("not heard: $what, heard $heard", condition())
    }

    /**
     * Builds the fullscreen activity the SDK started, lets an MRAID page finish loading (Robolectric's
     * WebView runs no page: the load finishes as the WebView would report it), then taps the close button.
     */
    private fun showStartedAdAndClose(host: Activity) {
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
        // gets it.
        idleUntil("ad activity started") { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        // Built from the started intent so the ad activity reads the same extras; for a VAST ad
        // the first child of view_layout is the player view, not a WebView, so the safe cast gives
        // null and no page load is simulated.
        val ad = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        (ad.findViewById<ViewGroup>(R.id.view_layout)?.getChildAt(0) as? WebView)
            ?.let { shadowOf(it).webViewClient.onPageFinished(it, "file:///android_asset/") }
        idleUntil("shown") { "shown" in heard }
        val close = ad.findViewById<View>(R.id.navidad_close_button)!!
        // The close button stays hidden until the ad enables it, so the click waits for VISIBLE.
        idleUntil("close button") { close.visibility == View.VISIBLE }
        close.performClick()
        idleUntil("closed") { "closed" in heard }
    }

    /**
     * Both callbacks write to the same heard list, so each phase clears it first.
     */
    private val interstitialCallback = object : Yodo1MasInterstitialAdapterBase.Callback {
        override fun onAdapterLoaded(adapter: Yodo1MasInterstitialAdapterBase) { heard += "loaded" }
        override fun onAdapterError(adapter: Yodo1MasInterstitialAdapterBase, error: Yodo1MasError) { heard += "error ${error.code}" }
        override fun onAdapterOpened(adapter: Yodo1MasInterstitialAdapterBase) { heard += "shown" }
        override fun onAdapterClicked(adapter: Yodo1MasInterstitialAdapterBase) { heard += "clicked" }
        // The revenue is read from adValue at the moment of the call.
        override fun onAdapterPayRevenue(adapter: Yodo1MasInterstitialAdapterBase) { heard += "revenue ${adapter.adValue().revenue}" }
        override fun onAdapterClosed(adapter: Yodo1MasInterstitialAdapterBase) { heard += "closed" }
    }

    private val rewardCallback = object : Yodo1MasRewardAdapterBase.Callback {
        override fun onAdapterLoaded(adapter: Yodo1MasRewardAdapterBase) { heard += "loaded" }
        override fun onAdapterError(adapter: Yodo1MasRewardAdapterBase, error: Yodo1MasError) { heard += "error ${error.code}" }
        override fun onAdapterOpened(adapter: Yodo1MasRewardAdapterBase) { heard += "shown" }
        override fun onAdapterClicked(adapter: Yodo1MasRewardAdapterBase) { heard += "clicked" }
        override fun onAdapterPayRevenue(adapter: Yodo1MasRewardAdapterBase) { heard += "revenue ${adapter.adValue().revenue}" }
        override fun onAdapterRewardEarned(adapter: Yodo1MasRewardAdapterBase) { heard += "reward" }
        override fun onAdapterClosed(adapter: Yodo1MasRewardAdapterBase) { heard += "closed" }
    }

    @Test
    fun hostInitsThePlugInThenLoadsAndShowsInterstitialAndRewarded() {
        // the app's part: the process lifecycle starts (ad loads wait for it), then an activity runs
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The host activity is set up only after the initialization provider has run.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The MAS helper singleton needs the application before the adapter is initialised.
        Yodo1MasHelper.getInstance().application = RuntimeEnvironment.getApplication()
        val network = Yodo1MasAurion11Adapter()
        val initCallback = object : Yodo1MasAdapterBase.InitCallback {
            override fun onAdapterInitSuccessful(advertCode: String) { heard += "init $advertCode" }
            override fun onAdapterInitFailed(advertCode: String, error: Yodo1MasError) { heard += "init failed ${error.code} ${error.message}" }
        }

        // no app id: the error the plug-in gives, A11 untouched
        network.initSDK(host, Yodo1MasAdapterBase.Config(), initCallback)
        // Without an app id the failure comes back synchronously with this exact code and message,
        // and the SDK is left uninitialised.
        assertEquals(listOf("init failed -600001 config.appId is null"), heard)
        assertFalse(network.isInitSDK)

        heard.clear()
        network.initSDK(host, Yodo1MasAdapterBase.Config().apply { appId = "stand-in-app" }, initCallback)
        // Success is reported with the network's advert code, synchronously.
        assertEquals(listOf("init ELVELIN"), heard)
        // Initialisation must also fetch the config from the server; the wait is up to 10 s.
        assertNotNull(server.awaitRequest(AdServerStandIn.CONFIG_PATH, 1, 10_000))

        // interstitial (RTB, fullscreen MRAID); revenue is paid on open: the bid's price 1.5 per
        // thousand impressions
        heard.clear()
        // The adapter is created by reflection through its AdId constructor, and its advert code
        // and callback are set before any load.
        val interstitial = network.interstitialAdapterClass()
            .getConstructor(Yodo1MasAdapterBase.AdId::class.java)
            .newInstance(Yodo1MasAdapterBase.AdId("ELVELIN", "interstitial", null))
        interstitial.advertCode = network.advertCode
        interstitial.callback = interstitialCallback
        interstitial.loadInterstitialAdvert(host)
        idleUntil("loaded") { "loaded" in heard }
        assertTrue(interstitial.isInterstitialAdLoaded)
        interstitial.showInterstitialAdvertFromActivity(host)
        showStartedAdAndClose(host)
        // 1.5 / 1000 = 0.0015, reported between shown and closed.
        assertEquals(listOf("loaded", "shown", "revenue 0.0015", "closed"), heard)
        // A shown ad no longer counts as loaded.
        assertFalse(interstitial.isInterstitialAdLoaded)

        // rewarded (RTB, VAST): the video plays to its end, which earns the reward
        heard.clear()
        val rewarded = network.rewardAdapterClass()
            .getConstructor(Yodo1MasAdapterBase.AdId::class.java)
            .newInstance(Yodo1MasAdapterBase.AdId("ELVELIN", "rewarded", null))
        rewarded.advertCode = network.advertCode
        rewarded.callback = rewardCallback
        rewarded.loadRewardAdvert(host)
        idleUntil("loaded") { "loaded" in heard }
        rewarded.showRewardAdvertFromActivity(host)
        showStartedAdAndClose(host)
        // The reward comes after revenue and before closed.
        assertEquals(listOf("loaded", "shown", "revenue 0.0015", "reward", "closed"), heard)
    }
}
