/*
 * Drives five ad units through the A11 calls an app makes and checks the listener events each ad
 * format reports. The config JSON is passed to A11.init by the first test to run, and the
 * companion flag keeps every later test from calling init again, so all tests share that setup.
 * Each test builds a new activity, records callbacks as strings in events, and pumps the main
 * looper with idleUntil until the callback it needs has come.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.core.view.children
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.elvelin.inventory.renderer.idleUntil
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.BestLoadedAdListener
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.RewardedAdListener
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.api.Vendor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J10/J12/J13/J14 through the AppLovin adapters (sdkId applovin: factory DEFAULT, TM for the MAX banner with revenue; unit y through the yield optimizer, yOC), as an app calls A11. */
@RunWith(RobolectricTestRunner::class)
class ApplovinAdsTest {

    /**
     * Builds one unit's JSON from its id and type: the single entry gets aC al-<id>, nI applovin
     * and fI the given factory, and every other part is the same for all units; unit t passes TM,
     * and the rest keep DEFAULT.
     */
    private fun unit(id: String, type: String, factory: String = "DEFAULT") = """{"i":"$id","t":"$type","dS":{"i":"BEST_RANK","p":[]},
        "aSCs":{"hybrid_mediation_01":{"i":"hybrid_mediation_01","sCs":["STORAGE_FULL"],"aACs":[{"aC":"al-$id","nI":"applovin","fI":"$factory","p":{"sdkKey":"stand-in-key"}}]}}}"""

    /**
     * Units b, i and r are a banner, an interstitial and a video unit, t is a second banner on TM,
     * and y, written out by hand, keeps its one entry under yOC with pP 1.5 and lists al-y in aCO.
     */
    private val config = """{"aIT":"LAZY","aUs":[${unit("b", "banner")},${unit("i", "interstitial")},${unit("r", "video")},${unit("t", "banner", "TM")},
        {"i":"y","t":"interstitial","dS":{"i":"BEST_RANK","p":[]},"yOC":{"aACs":[{"aC":"al-y","nI":"applovin","fI":"DEFAULT","pP":1.5,"p":{"sdkKey":"stand-in-key"}}],"pDC":{"aCO":["al-y"]}}}]}"""

    private val events = mutableListOf<String>()
    private lateinit var activity: Activity

    @Before
    fun initOnce() {
        // The flag sits in the companion so it outlives each test instance, while the activity
        // below is rebuilt for every test.
        if (!initialized) {
            // What the app's merged manifest does on a device: start ProcessLifecycleOwner (loads wait for the app start).
            Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java)
            A11.init(RuntimeEnvironment.getApplication(), "app-key", config)
            initialized = true
        }
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    companion object { var initialized = false }

    /**
     * Yields the view first, then every descendant depth first; a view that is not a ViewGroup
     * yields only itself.
     */
    private fun View.descendants(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.descendants() } ?: emptySequence())

    @Test
    fun bannerLoadsAndShowsTheAppLovinView() {
        val banner = A11.getBannerAd("b")
        banner.listener = object : BannerAdListener {
            override fun onBannerAdLoaded(adInfo: AdInfo) { events += "loaded:${adInfo.sdkAdapter}" }
            override fun onBannerAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onBannerAdShown(adInfo: AdInfo) { events += "shown" }
            override fun onBannerAdShowFailed(adInfo: AdInfo?, error: ShowError) { events += "showFailed:$error" }
        }
        // The banner view is in the activity before load, so whatever it holds after show is
        // attached to the window, as the last assertion needs.
        activity.setContentView(banner.adView)
        banner.load(activity)
        idleUntil(10_000) { events.isNotEmpty() }
        assertEquals(listOf("loaded:applovin"), events)
        banner.show(activity)
        idleUntil { "shown" in events }
        // single() fails on zero or several AppLovinAdViews, so the window must hold exactly one
        // after show.
        assertTrue(activity.window.decorView.descendants().filterIsInstance<AppLovinAdView>().single().isAttachedToWindow)
    }

    @Test
    fun consentAndDoNotSellReachAppLovinPrivacySettingsOnLoad() {
        // Consent is false for the AppLovin vendor id and do-not-sell is true, both set before the
        // load that the test expects to pass them on.
        A11.privacy.setUserConsent(UserConsent(UserConsent.Jurisdiction.GDPR, mapOf(Vendor.APPLOVIN.vendorId to false)))
        A11.privacy.setDoNotSell(true)
        A11.getInterstitialAd("i").load(activity)
        // The loop waits only on do-not-sell, so consent must already have reached
        // AppLovinPrivacySettings by the time it turns true.
        idleUntil { AppLovinPrivacySettings.standInDoNotSell() == true }
        assertEquals(false, AppLovinPrivacySettings.standInHasUserConsent())
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val ad = A11.getInterstitialAd("i")
        ad.listener = object : InterstitialAdListener {
            override fun onInterstitialAdLoaded(adInfo: AdInfo) { events += "loaded:${adInfo.sdkAdapter}" }
            override fun onInterstitialAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onInterstitialAdShown(adInfo: AdInfo) { events += "shown" }
            override fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError) { events += "showFailed:$error" }
            override fun onInterstitialAdClosed(adInfo: AdInfo) { events += "closed" }
        }
        ad.load(activity)
        idleUntil(10_000) { events.isNotEmpty() }
        assertEquals(listOf("loaded:applovin"), events)
        ad.show(activity)
        idleUntil { "closed" in events }
        assertEquals(listOf("loaded:applovin", "shown", "closed"), events)
    }

    @Test
    fun rewardedLoadsShowsRewardsAndCloses() {
        val ad = A11.getRewardedAd("r")
        ad.listener = object : RewardedAdListener {
            override fun onRewardedAdLoaded(adInfo: AdInfo) { events += "loaded:${adInfo.sdkAdapter}" }
            override fun onRewardedAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onRewardedAdShown(adInfo: AdInfo) { events += "shown" }
            override fun onRewardedAdShowFailed(adInfo: AdInfo?, error: ShowError) { events += "showFailed:$error" }
            override fun onRewardedAdRewardEarned(adInfo: AdInfo) { events += "reward" }
            override fun onRewardedAdClosed(adInfo: AdInfo) { events += "closed" }
        }
        ad.load(activity)
        idleUntil(10_000) { events.isNotEmpty() }
        assertEquals(listOf("loaded:applovin"), events)
        ad.show(activity)
        idleUntil { "closed" in events }
        // Reward must come exactly once, after shown and before closed.
        assertEquals(listOf("loaded:applovin", "shown", "reward", "closed"), events)
    }

    @Test
    fun maxBannerThroughTheMediationFactoryReportsRevenue() {
        val banner = A11.getBannerAd("t")
        banner.listener = object : BannerAdListener {
            override fun onBannerAdLoaded(adInfo: AdInfo) { events += "loaded:${adInfo.sdkAdapter}" }
            override fun onBannerAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onBannerAdShown(adInfo: AdInfo) { events += "shown" }
            // Prints the network name and the value as a Double, so a null value shows as null in
            // the string.
            override fun onBannerAdRevenue(adInfo: AdInfo) { events += "revenue:${adInfo.adNetworkName}:${adInfo.adImpressionValue?.value?.toDouble()}" }
        }
        activity.setContentView(banner.adView)
        banner.load(activity)
        idleUntil(10_000) { events.isNotEmpty() }
        assertEquals(listOf("loaded:applovin"), events)
        banner.show(activity)
        // Three events: loaded, shown and revenue; this is the only test in the class that waits
        // for revenue.
        idleUntil { events.size == 3 }
        assertEquals(listOf("loaded:applovin", "shown", "revenue:AppLovin:0.001"), events)
    }

    @Test
    fun yieldOptimizerUnitTellsTheBestLoadedAdListenerOfTheCachedAd() {
        val ad = A11.getInterstitialAd("y")
        val heard = mutableListOf<AdInfo?>()
        ad.bestLoadedAdListener = object : BestLoadedAdListener {
            // Every change is kept, null included, so single() below fails if the best ad was
            // announced twice or cleared.
            override fun onBestLoadedAdChanged(adInfo: AdInfo?) { heard += adInfo }
        }
        ad.load(activity)
        idleUntil(10_000) { heard.isNotEmpty() }
        assertEquals("applovin", heard.single()?.sdkAdapter)
        // assertSame needs bestLoadedAd to be the very object the listener received, not an equal
        // copy.
        assertSame(heard.single(), ad.bestLoadedAd)
    }
}
