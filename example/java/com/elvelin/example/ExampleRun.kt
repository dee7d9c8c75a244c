package com.elvelin.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drateno.mas.error.Yodo1MasError
import com.drateno.mas.helper.Yodo1MasHelper
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase
import com.drateno.mas.mediation.Yodo1MasAdapterBase
import com.drateno.mas.mediation.elvelin.Yodo1MasAurion11Adapter
import androidx.startup.InitializationProvider
import com.elvelin.inventory.renderer.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Runs the example app under Robolectric (the host that Android would be):
 * `mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false -Dredirect.test.output=false`
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {

    /** Lets the main looper and the SDK's background work run until [done], or until the time is up. */
    private fun runUntil(what: String, seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        if (!done() && what.isNotEmpty()) say("(nothing more heard for: $what)")
    }

    private fun holdsWebView(view: View): Boolean =
        view is WebView || (view is ViewGroup && (0 until view.childCount).any { holdsWebView(view.getChildAt(it)) })

    /** The user closes the fullscreen ad the SDK started from [host]. */
    private fun closeFullscreenAd(host: Activity) {
        runUntil("fullscreen ad") { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity ?: return
        say("fullscreen ad opens: ${intent.component!!.shortClassName}")
        @Suppress("UNCHECKED_CAST")
        val ad = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val close = ad.findViewById<View>(R.id.navidad_close_button)
        runUntil("close button") { close?.visibility == View.VISIBLE }
        say("user taps the close button of ${ad.javaClass.simpleName}")
        close?.performClick()
    }

    @Test
    fun run() {
        // what Android does for the app's manifest: androidx.startup starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val server = (activity.application as ExampleApp).adServer
        runUntil("config") { server.requests("/rest/sC/v1").isNotEmpty() }
        runUntil("", 3) { false } // the config is applied

        val banner = activity.loadBanner()
        runUntil("banner") { holdsWebView(banner.adView) || activity.heard.any { it.contains("failed") } }
        say("banner creative (a WebView) in the activity: ${holdsWebView(banner.adView)}")

        activity.loadInterstitial()
        closeFullscreenAd(activity)
        runUntil("interstitial closed", 5) { "interstitial closed" in activity.heard }

        activity.loadRewarded()
        closeFullscreenAd(activity)
        runUntil("rewarded closed", 5) { "rewarded closed" in activity.heard }

        actAsMediationHost(activity)

        activity.notifyPlayer()
        runUntil("", 3) { false } // the overlay's time on screen

        say("the ad server stand-in received:")
        server.requests().groupingBy { "${it.method} ${it.path}" }.eachCount().forEach { (k, n) -> say("  $n x $k") }
        server.stop()
    }

    /** As the mediation SDK that hosts the plug-in (J21): init it, then an interstitial through it. */
    private fun actAsMediationHost(activity: Activity) {
        Yodo1MasHelper.getInstance().application = activity.application
        val network = Yodo1MasAurion11Adapter()
        var initialised = false
        network.initSDK(activity, Yodo1MasAdapterBase.Config().apply { appId = "example-app-key" }, object : Yodo1MasAdapterBase.InitCallback {
            override fun onAdapterInitSuccessful(advertCode: String) { initialised = true; say("mediation: plug-in $advertCode initialised") }
            override fun onAdapterInitFailed(advertCode: String, error: Yodo1MasError) = say("mediation: init failed ${error.code} ${error.message}")
        })
        if (!initialised) return
        val interstitial = network.interstitialAdapterClass()
            .getConstructor(Yodo1MasAdapterBase.AdId::class.java)
            .newInstance(Yodo1MasAdapterBase.AdId("ELVELIN", "interstitial", null))
        var closed = false
        var loaded = false
        interstitial.advertCode = network.advertCode
        interstitial.callback = object : Yodo1MasInterstitialAdapterBase.Callback {
            override fun onAdapterLoaded(adapter: Yodo1MasInterstitialAdapterBase) { loaded = true; say("mediation: interstitial loaded") }
            override fun onAdapterError(adapter: Yodo1MasInterstitialAdapterBase, error: Yodo1MasError) = say("mediation: error ${error.code} ${error.message}")
            override fun onAdapterOpened(adapter: Yodo1MasInterstitialAdapterBase) = say("mediation: interstitial shown")
            override fun onAdapterClicked(adapter: Yodo1MasInterstitialAdapterBase) = say("mediation: interstitial clicked")
            override fun onAdapterPayRevenue(adapter: Yodo1MasInterstitialAdapterBase) = say("mediation: revenue ${adapter.adValue().revenue}")
            override fun onAdapterClosed(adapter: Yodo1MasInterstitialAdapterBase) { closed = true; say("mediation: interstitial closed") }
        }
        interstitial.loadInterstitialAdvert(activity)
        runUntil("mediation interstitial") { loaded }
        if (!loaded) return
        interstitial.showInterstitialAdvertFromActivity(activity)
        closeFullscreenAd(activity)
        runUntil("mediation closed", 5) { closed }
    }
}
