/*
 * Checks two failure paths of one RTB interstitial: a load answered with no fill reports NO_FILL,
 * and a bid shown after its one-second validity reports AD_EXPIRED instead of being shown. events
 * keeps both runs, so the last assertion sees all three outcomes in order.
 */
package com.elvelin.sirius.sdk.rtb

import androidx.activity.ComponentActivity
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.sdk.A11
import com.elvelin.stubs.adserver.AdServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RtbNoFillExpiryTest {

    private val server = AdServerStandIn(0).start()

    @After
    fun stop() = server.stop()

    @Test
    fun noFillFailsTheLoadAsNoFillAndABidShownAfterItsExpiryFailsAsAdExpired() {
        initA11(server)
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        val interstitial = A11.getInterstitialAd("interstitial")
        interstitial.listener = object : InterstitialAdListener {
            override fun onInterstitialAdLoaded(adInfo: AdInfo) { events += "loaded" }
            override fun onInterstitialAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onInterstitialAdShown(adInfo: AdInfo) { events += "shown" }
            override fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError) { events += "showFailed:$error" }
        }

        // The RTB server answers 204
        server.setNoFill(true)
        interstitial.load(host)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("loadFailed:NO_FILL"), events)

        // A bid valid for one second, shown after it
        server.setNoFill(false)
        // The next bid is valid for one second.
        server.setBidExpirySeconds(1)
        interstitial.load(host)
        // Waits for the second event, the result of this load.
        idleUntil { events.size > 1 }
        // 1.1 s of real time, 100 ms past the one-second validity.
        Thread.sleep(1_100)
        interstitial.show(host)
        idleUntil { events.size > 2 }
        assertEquals(listOf("loadFailed:NO_FILL", "loaded", "showFailed:AD_EXPIRED"), events)
    }
}
