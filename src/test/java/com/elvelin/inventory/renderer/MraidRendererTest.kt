/*
 * Drives the MRAID renderer under Robolectric for embedded banners and full-screen ads, checking
 * listener callbacks and the intents they start. Each test loads the creative HTML, shows it to
 * get its WebView, reports the page as finished through the shadow's WebViewClient, then plays
 * creative commands straight into the JavaScript interface registered as "mraidBridge".
 * RecordingListener keeps each callback as a string in arrival order so whole sequences can be
 * compared. idleUntil pumps the main looper while real time passes until an expected event
 * appears. Activities started from the host are read back from its shadow, oldest first.
 */
package com.elvelin.inventory.renderer

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.elvelin.inventory.renderer.api.A11Renderer
import com.elvelin.inventory.renderer.api.EmbeddedRendererListener
import com.elvelin.inventory.renderer.api.EmbeddedRendererSettings
import com.elvelin.inventory.renderer.api.FullscreenRendererListener
import com.elvelin.inventory.renderer.api.FullscreenRendererSettings
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.internal.mraid.js.MraidInboundInterface
import com.elvelin.inventory.renderer.internal.mraid.fullscreen.MraidFullscreenRendererActivity
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Records listener calls in order, for both renderer kinds. */
class RecordingListener : EmbeddedRendererListener, FullscreenRendererListener {
    /**
     * Error callbacks append the error's code after a colon, so a failure shows up in an exact
     * list comparison as "loadFailed:" or "showFailed:" followed by that code.
     */
    val events = mutableListOf<String>()
    override fun onLoaded() { events += "loaded" }
    override fun onLoadFailed(error: RendererError) { events += "loadFailed:${error.code}" }
    override fun onShown() { events += "shown" }
    override fun onShowFailed(error: RendererError) { events += "showFailed:${error.code}" }
    override fun onClicked() { events += "clicked" }
    override fun onExpanded() { events += "expanded" }
    override fun onCollapsed() { events += "collapsed" }
    override fun onCompleted() { events += "completed" }
    override fun onClosed() { events += "closed" }
}

/**
 * Runs the main looper until [condition], advancing the looper clock in 20 ms steps while real time
 * passes too (the renderer's coroutines, the player and the network also run on other threads).
 */
fun idleUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
    // The deadline uses the wall clock because the looper clock is advanced by hand; with the
    // default 5000 ms and at least 5 ms of sleep per pass there are at most about 1000 passes, so
    // the looper clock can move up to about 20 s before the wait gives up.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(5)
    }
    // The condition is checked once more after the loop, so one met on the last pass still passes.
    assertTrue("condition not met in $timeoutMs ms", condition())
}

/** The page's JavaScript calls the bridge like this: window.mraidBridge.inboundCommand("..."). */
fun WebView.fromCreative(command: String) =
    (shadowOf(this).getJavascriptInterface("mraidBridge") as MraidInboundInterface).inboundCommand(command)

/**
 * No test runs this onclick handler; they send the equivalent open command through the bridge, and
 * the first test checks that this markup is embedded in the loaded page.
 */
const val MRAID_HTML = """<div id="ad" onclick="mraid.open('https://example.com/landing')">Ad</div>"""

@RunWith(RobolectricTestRunner::class)
class MraidRendererTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own created, started and resumed
     * host with an empty started-activity queue.
     */
    private val host: Activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun embeddedMraidBannerShowsItsViewAndReportsOpenAsClickAndExpandAsFullscreenActivity() {
        val listener = RecordingListener()
        val renderer = A11Renderer.createEmbeddedRenderer()
        renderer.load(MRAID_HTML, host, listener, EmbeddedRendererSettings())
        val webView = renderer.show() as WebView

        // The creative goes in with the SDK's mraid.js, resolved against the assets.
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", page.baseUrl)
        assertTrue(page.data.startsWith("""<html><script src="mraid.js"></script>"""))
        assertTrue(page.data.contains(MRAID_HTML))
        // Robolectric's WebView runs no page: the load finishes as the WebView would report it.
        // Then the MRAID state is pushed to the page, the exposure last.
        shadowOf(webView).webViewClient.onPageFinished(webView, page.baseUrl)
        // Only the most recently evaluated script is kept, so the wait keys on the exposure call;
        // the == true turns null, before any script has run, into false.
        idleUntil { shadowOf(webView).lastEvaluatedJavascript?.startsWith("mraid.fireExposureChangeEvent(100") == true }

        // The URL is percent-encoded as a query value; decoded, it is the landing URL checked two
        // lines below.
        webView.fromCreative("open?url=https%3A%2F%2Fexample.com%2Flanding")
        idleUntil { "clicked" in listener.events }
        // nextStartedActivity removes the oldest recorded intent, so this reads the open intent
        // and the next call reads the expand intent.
        assertEquals("https://example.com/landing", shadowOf(host).nextStartedActivity.dataString)

        webView.fromCreative("expand")
        idleUntil { "expanded" in listener.events }
        val expanded = shadowOf(host).nextStartedActivity
        assertEquals(MraidFullscreenRendererActivity::class.java.name, expanded.component?.className)

        // The expanded copy runs in the full-screen activity; its close collapses the banner.
        val activity = Robolectric.buildActivity(MraidFullscreenRendererActivity::class.java, expanded).setup().get()
        (activity.findViewById<ViewGroup>(R.id.view_layout)!!.getChildAt(0) as WebView).fromCreative("close")
        // The close goes to the full-screen copy, yet the collapse arrives on the banner's
        // listener.
        idleUntil { "collapsed" in listener.events }
        assertTrue(activity.isFinishing)
        // Shown needs the WebView's visual-state callback, which Robolectric never runs.
        assertEquals(listOf("loaded", "clicked", "expanded", "collapsed"), listener.events)
        renderer.dispose()
    }

    @Test
    fun openOfAStoreLinkWithAReferrerOpensThePlayStoreOnTheLinksAppId() {
        val listener = RecordingListener()
        val renderer = A11Renderer.createEmbeddedRenderer()
        renderer.load(MRAID_HTML, host, listener, EmbeddedRendererSettings())
        val webView = renderer.show() as WebView
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        // Inline installs go to the Play Store app, which this device has.
        val store = ComponentName("com.android.vending", "com.android.vending.Store")
        shadowOf(host.packageManager).addActivityIfNotPresent(store)
        shadowOf(host.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })

        // Uri.encode escapes the whole market link, including its already encoded referrer, so it
        // travels as one query value.
        webView.fromCreative("open?url=" + Uri.encode("market://details?id=com.example.game&referrer=utm_source%3Dads"))
        idleUntil { "clicked" in listener.events }
        val started = shadowOf(host).nextStartedActivity
        assertEquals("com.android.vending", started.`package`)
        // Only the app id survives: the referrer is dropped and the link becomes an https link
        // aimed at the com.android.vending package.
        assertEquals("https://play.google.com/d?id=com.example.game", started.dataString)
        renderer.dispose()
    }

    @Test
    fun openOfAnIntentLinkStartsNoNamedComponentAndFallsBackToItsBrowserUrlWhenNoAppTakesIt() {
        val renderer = A11Renderer.createEmbeddedRenderer()
        renderer.load(MRAID_HTML, host, RecordingListener(), EmbeddedRendererSettings())
        val webView = renderer.show() as WebView
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        // With activity checking on, starting an intent that no registered activity resolves
        // throws ActivityNotFoundException instead of being recorded.
        shadowOf(host.application).checkActivities(true)
        // Another app's activity that takes the link's scheme but is not for browser links, and a browser.
        val pm = shadowOf(host.packageManager)
        val internal = ComponentName("com.other.app", "com.other.app.Internal")
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        for ((activity, scheme) in listOf(internal to "myapp", browser to "https")) {
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }

        // The intent URI names the myapp scheme and the Internal component, and carries the
        // fallback as the string extra browser_fallback_url, itself percent-encoded.
        val link = "intent://item/42#Intent;scheme=myapp;component=com.other.app/.Internal;" +
            "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fitem%2F42;end"
        webView.fromCreative("open?url=" + Uri.encode(link))
        // peekNextStartedActivity leaves the intent queued, so the next line reads the same first
        // started intent.
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        // The expected data is the decoded fallback, so the first thing started is neither the
        // named Internal component nor a myapp link.
        assertEquals("https://example.com/item/42", shadowOf(host).nextStartedActivity.dataString)
        renderer.dispose()
    }

    @Test
    fun fullscreenMraidShowsCloseButtonAfterItsDelayAndReportsRewardAndClosed() {
        val listener = RecordingListener()
        val renderer = A11Renderer.createFullscreenRenderer()
        renderer.load(MRAID_HTML, host, listener, FullscreenRendererSettings(showCloseButtonAfter = 3.seconds))
        renderer.show()
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(MraidFullscreenRendererActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(MraidFullscreenRendererActivity::class.java, intent).setup()
        val activity = controller.get()
        val closeButton = activity.findViewById<View>(R.id.navidad_close_button)!!
        val webView = activity.findViewById<ViewGroup>(R.id.view_layout)!!.getChildAt(0) as WebView

        // After 2 s of looper time the 3 s delay has not passed, so the button is still GONE; 2 s
        // more puts it at 4 s, past the delay, and it is VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(View.GONE, closeButton.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, closeButton.visibility)

        webView.fromCreative("rewardGranted")
        idleUntil { "completed" in listener.events }
        // performClick runs the button's click listener directly; the close it causes is reported
        // as closed and finishes the activity.
        closeButton.performClick()
        idleUntil { "closed" in listener.events }
        assertTrue(activity.isFinishing)
        assertEquals(listOf("loaded", "completed", "closed"), listener.events)
    }
}
