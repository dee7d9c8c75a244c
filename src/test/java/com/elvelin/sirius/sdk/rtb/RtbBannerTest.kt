/*
 * Checks an RTB banner end to end under Robolectric, with the DrawingWebView shadow installed. The
 * first test sets consent strings, privacy flags, publisher signals, test ads and a manual safe
 * area before init against the test's ad server. It then loads a bottom-anchored banner, reads the
 * single RTB request body the server received, shows the banner and reports its page as finished,
 * and expects shown, revenue, an impression tracking request and a click in turn. The second test
 * checks that RtbRequestMerger accumulates impression ext entries across merges.
 */
package com.elvelin.sirius.sdk.rtb

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.preference.PreferenceManager
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestMerger
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.Impression
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.BannerAnchor
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.SafeAreaInsets
import com.elvelin.sirius.api.SafeAreaMode
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.api.Vendor
import com.elvelin.sirius.api.ValuationMethod
import com.elvelin.sirius.sdk.A11
import com.elvelin.stubs.adserver.AdServerStandIn
import java.math.BigDecimal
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
class RtbBannerTest {

    private val server = AdServerStandIn(0).start()

    @After
    fun stop() = server.stop()

    @Test
    fun bannerLoadsFromRtbWithTheAppsSignalsShowsAtItsAnchorAndReportsShownRevenueAndClick() {
        // J4, J5, J7 and J6, set before init as an app does; the consent strings are the app's consent platform's
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("IABTCF_TCString", "CP-tcf").putString("IABUSPrivacy_String", "1YYN").commit()
        // The preference edit uses commit(), which writes synchronously, so the strings under the
        // IAB keys are stored before the calls below and init.
        A11.privacy.setChildDirected(true)
        A11.privacy.setDoNotSell(true)
        A11.privacy.setUserConsent(UserConsent(UserConsent.Jurisdiction.GDPR, mapOf(Vendor.ELVELIN.vendorId to true)))
        A11.publisherProvidedSignals.setPaidUser(true)
        A11.publisherProvidedSignals.setUserId("user-7")
        A11.publisherProvidedSignals.setInstalledApps(listOf("com.example.game"))
        A11.setTestAds(true)
        A11.setSafeAreaMode(SafeAreaMode.Manual(SafeAreaInsets(0, 30, 0, 40)))
        initA11(server)

        // windowFocusChanged(true) gives the activity window focus after setup, before the banner
        // is attached.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().windowFocusChanged(true).get()
        val events = mutableListOf<String>()
        val banner = A11.getBannerAd("banner")
        banner.anchor = BannerAnchor.BOTTOM
        activity.setContentView(FrameLayout(activity).apply {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, own height, pinned to the
            // bottom like the BOTTOM anchor.
            addView(banner.adView, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        })
        var revenue: AdInfo? = null
        banner.listener = object : BannerAdListener {
            override fun onBannerAdLoaded(adInfo: AdInfo) { events += "loaded" }
            override fun onBannerAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onBannerAdShown(adInfo: AdInfo) { events += "shown" }
            override fun onBannerAdShowFailed(adInfo: AdInfo?, error: ShowError) { events += "showFailed:$error" }
            override fun onBannerAdClicked(adInfo: AdInfo) { events += "clicked" }
            override fun onBannerAdRevenue(adInfo: AdInfo) { events += "revenue"; revenue = adInfo }
        }
        banner.load(activity)
        // The wait ends at the first callback of any kind, so a load failure fails the list
        // comparison below instead of timing out.
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)

        // The RTB request carries the app's signals
        val request = JSONObject(server.requests(AdServerStandIn.RTB_PATH).single().body)
        // The expected values follow the settings above: test ads as test 1, child-directed as
        // coppa 1, the US privacy and TCF strings from preferences, and the user id, paid flag and
        // installed apps under ext.elvelin.
        assertEquals(1, request.getInt("test"))
        assertEquals(1, request.getJSONObject("regs").getInt("coppa"))
        assertEquals("1YYN", request.getJSONObject("regs").getJSONObject("ext").getString("us_privacy"))
        assertEquals("CP-tcf", request.getJSONObject("user").getJSONObject("ext").getString("consent"))
        assertEquals(1, request.getJSONObject("device").getInt("lmt"))
        val elvelin = request.getJSONObject("ext").getJSONObject("elvelin")
        assertEquals("user-7", elvelin.getString("uid"))
        assertEquals(1, elvelin.getInt("iap"))
        assertEquals("com.example.game", elvelin.getJSONArray("installedapps").getString(0))
        assertEquals(50, request.getJSONArray("imp").getJSONObject(0).getJSONObject("banner").getInt("h"))

        // Shown in the app's banner view at its anchor, the safe area kept clear on the anchored side
        banner.show(activity)
        // The WebView is searched for inside the app's banner view, retried until found.
        val webView = idleUntilFound { findWebView(banner.adView) }
        // Of the insets (0, 30, 0, 40), only the 40 ends up as padding, on the bottom; the top
        // stays 0 under a BOTTOM anchor.
        assertEquals(40, banner.adView.paddingBottom)
        assertEquals(0, banner.adView.paddingTop)
        // Robolectric's WebView runs no page: the load finishes as the WebView would report it
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        idleUntil { "revenue" in events }
        assertEquals(listOf("loaded", "shown", "revenue"), events)
        assertEquals(ValuationMethod.PRECISE, revenue!!.adImpressionValue!!.valuationMethod)
        // compareTo ignores scale, so the check holds for 0.0015 written with any number of
        // trailing zeros, where equals would not.
        assertEquals(0, BigDecimal("0.0015").compareTo(revenue!!.adImpressionValue!!.value))
        // The server must also have received a request on the impression tracking path; a null
        // from awaitRequest fails this.
        assertTrue(server.awaitRequest("/track/impression", 1, 5_000) != null)

        // The creative's mraid.open() reaches the listener as a click
        webView.fromCreative("open?url=https%3A%2F%2Fexample.com%2Flanding")
        idleUntil { "clicked" in events }
    }

    @Test
    fun eachRequestMergeKeepsTheImpressionExtEntriesOfTheMergesBefore() {
        val merger = RtbRequestMerger()
        val main = RtbRequest(impressions = listOf(Impression(extensionMap = mutableMapOf("bidderA" to mapOf("date" to 1)))))
        for (bidder in listOf("bidderB", "bidderC")) {
            merger.merge(main, RtbRequest(impressions = listOf(Impression(extensionMap = mutableMapOf(bidder to mapOf("tag" to bidder))))))
        }
        // Each merge must add its bidder's entry to the first impression's map in main, so after
        // merging bidderB and then bidderC it holds all three keys.
        assertEquals(setOf("bidderA", "bidderB", "bidderC"), main.impressions!![0].extensionMap!!.keys)
    }

    /**
     * Depth-first search in child order that returns the first WebView found; a view that is
     * neither a WebView nor a group gives null, and firstNotNullOfOrNull stops at the first child
     * subtree that finds one.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
