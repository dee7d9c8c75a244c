/*
 * Checks init with only a static config. A blank JSON is refused with a log line and leaves the
 * SDK uninitialised. A valid one publishes a STATIC config whose four units are served as their
 * typed ad units. A second init with a different key and config is then ignored.
 */
package com.elvelin.sirius.sdk

import com.elvelin.inventory.navidad.a11.config.ConfigSource
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdUnit
import com.elvelin.inventory.navidad.ads.interstitials.core.InterstitialAdUnit
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdUnit
import com.elvelin.inventory.navidad.ads.rewarded.core.RewardedAdUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J2: init with a static config only; a blank config and a second init are refused. */
@RunWith(RobolectricTestRunner::class)
class A11StaticInitTest {

    @Test
    fun staticConfigStartsTheEngineAndRefusesBlankConfigAndSecondInit() {
        val logger = CollectingLogger()
        A11.addLogger(logger)

        A11.init(RuntimeEnvironment.getApplication(), "app-key", " ")
        assertTrue(logger.lines.contains("[a11/init] init() failed: staticConfig is blank! Please provide a valid config JSON."))
        // A blank config means init never completed, so ad lookups throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { A11.getBannerAd("banner") }

        val app = initWithStaticConfig()
        val state = appServices().configService.configState.value
        assertEquals(ConfigSource.STATIC, state.source)
        assertEquals(listOf("banner", "interstitial", "rewarded", "mrec"), state.config!!.configAdUnits.map { it.displayName })

        val banner = A11.getBannerAd("banner")
        assertTrue(banner is BannerAdUnit)
        // The same unit instance comes back for the same name, not a new one per call.
        assertSame(banner, A11.getBannerAd("banner"))
        assertTrue(A11.getMrecAd("mrec") is MrecAdUnit)
        assertTrue(A11.getInterstitialAd("interstitial") is InterstitialAdUnit)
        assertTrue(A11.getRewardedAd("rewarded") is RewardedAdUnit)

        // A different key and an empty unit list: if this second init were taken, the config
        // instance checked below would change.
        A11.init(app, "other-key", """{"aUs":[]}""")
        assertTrue(logger.lines.contains(
            "[a11/init] init() ignored: already initialized. First init() call wins; subsequent calls are no-ops."))
        // Identity check: the config object published by the first init is still the one held.
        assertSame(state.config, appServices().configService.configState.value.config)
    }
}
