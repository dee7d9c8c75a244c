/*
 * Loads an MRAID interstitial and a VAST rewarded ad from one AdServerStandIn and takes each
 * through its full-screen activity. Robolectric records started activities instead of launching
 * them, so startedAd takes the recorded intent, checks its target class and builds that activity
 * from it. The interstitial's page load is finished by hand so that revenue comes, then its close
 * button is clicked once visible. The rewarded ad runs until the reward, is closed, and the server
 * must have seen its completion tracking. Both bid requests are checked for the instl and rwdd
 * flags.
 */
package com.elvelin.sirius.sdk.rtb

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.elvelin.inventory.renderer.R
import com.elvelin.inventory.renderer.internal.mraid.fullscreen.MraidFullscreenRendererActivity
import com.elvelin.inventory.renderer.internal.vast.fullscreen.VastFullscreenRendererActivity
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.RewardedAdListener
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.sdk.A11
import com.elvelin.stubs.adserver.AdServerStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DrawingWebView::class])
class RtbFullscreenTest {

    private val server = AdServerStandIn(0).start()

    @After
    fun stop() = server.stop()

    /** The full-screen activity the SDK started, built as Android would. */
    private fun <T : Activity> startedAd(type: Class<T>): T {
        // nextStartedActivity removes the intent it returns and gives null until show has started
        // one; idleUntilFound waits for it and keeps it.
        val intent = idleUntilFound { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // Fails if the SDK started a different activity class.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun interstitialMraidAndRewardedVastLoadFromRtbShowFullscreenAndReportCloseAndReward() {
        initA11(server)
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // J12: interstitial, MRAID in the full-screen activity
        val interstitialEvents = mutableListOf<String>()
        val interstitial = A11.getInterstitialAd("interstitial")
        interstitial.listener = object : InterstitialAdListener {
            override fun onInterstitialAdLoaded(adInfo: AdInfo) { interstitialEvents += "loaded" }
            override fun onInterstitialAdLoadFailed(error: LoadError) { interstitialEvents += "loadFailed:$error" }
            override fun onInterstitialAdShown(adInfo: AdInfo) { interstitialEvents += "shown" }
            override fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError) { interstitialEvents += "showFailed:$error" }
            override fun onInterstitialAdClosed(adInfo: AdInfo) { interstitialEvents += "closed" }
            override fun onInterstitialAdRevenue(adInfo: AdInfo) { interstitialEvents += "revenue" }
        }
        interstitial.load(host)
        idleUntil { interstitialEvents.isNotEmpty() }
        assertEquals(listOf("loaded"), interstitialEvents)
        // last(): the server keeps every RTB request and the newest is this load's; instl 1 marks
        // an interstitial impression.
        val interstitialImp = JSONObject(server.requests(AdServerStandIn.RTB_PATH).last().body).getJSONArray("imp").getJSONObject(0)
        assertEquals(1, interstitialImp.getInt("instl"))

        interstitial.show(host)
        val mraid = startedAd(MraidFullscreenRendererActivity::class.java)
        // The MRAID WebView is the first child of view_layout.
        val webView = mraid.findViewById<ViewGroup>(R.id.view_layout)!!.getChildAt(0) as WebView
        // Revenue is only awaited after this page-finished call on the WebView's client.
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        idleUntil { "revenue" in interstitialEvents }
        val close = mraid.findViewById<View>(R.id.navidad_close_button)!!
        // The close button is clicked only once it is visible.
        idleUntil { close.visibility == View.VISIBLE }
        close.performClick()
        idleUntil { "closed" in interstitialEvents }
        // Closing finishes the MRAID activity itself.
        assertTrue(mraid.isFinishing)
        assertEquals(listOf("loaded", "shown", "revenue", "closed"), interstitialEvents)

        // J13: rewarded, VAST from the stand-in's rewarded unit, played to its end
        val rewardedEvents = mutableListOf<String>()
        val rewarded = A11.getRewardedAd("rewarded")
        rewarded.listener = object : RewardedAdListener {
            override fun onRewardedAdLoaded(adInfo: AdInfo) { rewardedEvents += "loaded" }
            override fun onRewardedAdLoadFailed(error: LoadError) { rewardedEvents += "loadFailed:$error" }
            override fun onRewardedAdShown(adInfo: AdInfo) { rewardedEvents += "shown" }
            override fun onRewardedAdShowFailed(adInfo: AdInfo?, error: ShowError) { rewardedEvents += "showFailed:$error" }
            override fun onRewardedAdRewardEarned(adInfo: AdInfo) { rewardedEvents += "reward" }
            override fun onRewardedAdClosed(adInfo: AdInfo) { rewardedEvents += "closed" }
            override fun onRewardedAdRevenue(adInfo: AdInfo) { rewardedEvents += "revenue" }
        }
        rewarded.load(host)
        // Twenty seconds here and for the reward, twice idleUntil's default.
        idleUntil(20_000) { rewardedEvents.isNotEmpty() }
        assertEquals(listOf("loaded"), rewardedEvents)
        // Again the newest RTB request, now the rewarded load's; rwdd 1 marks a rewarded
        // impression.
        val rewardedImp = JSONObject(server.requests(AdServerStandIn.RTB_PATH).last().body).getJSONArray("imp").getJSONObject(0)
        assertEquals(1, rewardedImp.getInt("rwdd"))

        rewarded.show(host)
        val vast = startedAd(VastFullscreenRendererActivity::class.java)
        // Nothing is driven by hand here: the test only waits for the reward, then clicks close.
        idleUntil(20_000) { "reward" in rewardedEvents }
        vast.findViewById<View>(R.id.navidad_close_button)!!.performClick()
        idleUntil { "closed" in rewardedEvents }
        // revenue comes before reward, and reward before closed.
        assertEquals(listOf("loaded", "shown", "revenue", "reward", "closed"), rewardedEvents)
        // At least one request must have reached /vast/complete.
        assertTrue(server.requests("/vast/complete").isNotEmpty())
    }
}
