/*
 * Helpers for the RTB tests: initA11 brings up what an app start provides and passes the server's
 * config to A11.init, while idleUntil and idleUntilFound let the main looper and background
 * threads run until a condition holds.
 */
package com.elvelin.sirius.sdk.rtb

import android.os.Looper
import android.webkit.WebView
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.elvelin.inventory.renderer.internal.mraid.js.MraidInboundInterface
import com.elvelin.sirius.sdk.A11
import com.elvelin.stubs.adserver.AdServerStandIn
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** The app's start as Android and an app do it (process lifecycle, WorkManager), then A11.init with the stand-in's config. */
fun initA11(server: AdServerStandIn) {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    // The executor runs each task on the thread that hands it over, so work the SDK enqueues runs
    // at once.
    WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
    A11.init(app, "app-key", server.configJson())
}

/** Runs the main looper while the SDK's threads and the stand-in work, until [condition]. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        // Each round advances the paused main looper by 20 ms and sleeps 5 ms of real time for the
        // other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
    assertTrue("condition not met in $timeoutMs ms", condition())
}

fun <T : Any> idleUntilFound(find: () -> T?): T {
    var found: T? = null
    // The first non-null result is kept and find is not called again; that matters for finds that
    // consume what they return, such as nextStartedActivity.
    idleUntil { (found ?: find().also { found = it }) != null }
    return found!!
}

/** The page's JavaScript calls the renderer's bridge like this: window.mraidBridge.inboundCommand("..."). */
fun WebView.fromCreative(command: String) =
    (shadowOf(this).getJavascriptInterface("mraidBridge") as MraidInboundInterface).inboundCommand(command)

/** The WebView's part that Robolectric leaves out: a posted visual-state callback completes once the page is drawn. */
@Implements(WebView::class)
class DrawingWebView : ShadowWebView() {
    @Implementation
    protected fun postVisualStateCallback(requestId: Long, callback: WebView.VisualStateCallback) =
        callback.onComplete(requestId)
}
