/*
 * Drives a full-screen VAST ad end to end under Robolectric against a local HTTP server, which
 * serves a generated silent WAV as the media file and records every request path. Each test builds
 * a VAST document pointing at that server, loads it through A11Renderer into a host activity and
 * waits for listener events. It then builds the full-screen activity from the intent that show()
 * started. Assertions check both the listener's event sequence and which tracking paths reached
 * the server. The server's state (mediaSeconds, requests) belongs to each test instance and must
 * be set before loading.
 */
package com.elvelin.inventory.renderer

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.elvelin.inventory.renderer.api.A11Renderer
import com.elvelin.inventory.renderer.api.FullscreenRendererSettings
import com.elvelin.inventory.renderer.api.RenderingFormat
import com.elvelin.inventory.renderer.internal.vast.fullscreen.VastFullscreenRendererActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The media file is a WAV (PCM audio), which the player plays under Robolectric without a decoder;
 * VAST and the renderer treat it like any progressive media file.
 */
@RunWith(RobolectricTestRunner::class)
class VastRendererTest {

    /**
     * Robolectric does not launch activities started from this host; show() only records the
     * intent, which loadAndShow picks up with nextStartedActivity.
     */
    private val host: Activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** The ad server's side: the media file and the tracking URLs, each request recorded. */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Length of the served WAV in seconds. The default matches the VAST Duration of 00:00:01, and
     * a test raises it before loading so that playback cannot finish.
     */
    private var mediaSeconds = 1
    /**
     * Port 0 lets the OS pick a free port, which base reads back. The handler runs on the server's
     * threads, which is why requests is a concurrent list.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            // Past the preloaded part, a long media file never comes: its player stays buffering.
            if (exchange.requestHeaders.getFirst("Range")?.startsWith("bytes=0-") == false) return@createContext
            // Every path other than /media.wav, including /landscape.wav and all tracking URLs,
            // gets an empty 200.
            val body = if (exchange.requestURI.path == "/media.wav") wav(mediaSeconds) else ByteArray(0)
            // A length of -1 tells HttpServer there is no body, so tracking responses end at once;
            // otherwise the exact WAV size is announced.
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    /**
     * The server belongs to each test instance, so it is stopped after every test. stop(0) does
     * not wait for open exchanges, such as those left hanging by the Range check.
     */
    @After
    fun stopServer() = server.stop(0)

    /** Silence as 8 kHz 16-bit mono PCM. */
    private fun wav(seconds: Int): ByteArray {
        // 8,000 samples a second at 2 bytes each gives 16,000 data bytes per second: 16,000 bytes
        // for the default 1 second and 3,200,000 for 200 seconds.
        val data = 16_000 * seconds
        // 44 bytes is the canonical RIFF/WAVE header. The RIFF size counts everything after its
        // own first 8 bytes, hence 36 + data. The fmt fields then give chunk size 16, format 1
        // (PCM), 1 channel, sample rate, byte rate, block align 2 and 16 bits per sample.
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data).array()
    }

    /**
     * Built on each call because it embeds base. The two media files differ only in orientation,
     * and the portrait one must be chosen, so a preload of /landscape.wav fails the assertion in
     * loadAndShow.
     */
    private fun vast() = """<VAST version="3.0"><Ad id="1"><InLine><AdSystem>test</AdSystem><AdTitle>test</AdTitle>
        <Impression><![CDATA[$base/impression]]></Impression>
        <Creatives><Creative><Linear><Duration>00:00:01</Duration>
        <TrackingEvents>
          <Tracking event="start"><![CDATA[$base/start]]></Tracking>
          <Tracking event="complete"><![CDATA[$base/complete]]></Tracking>
          <Tracking event="skip"><![CDATA[$base/skip]]></Tracking>
          <Tracking event="close"><![CDATA[$base/close]]></Tracking>
        </TrackingEvents>
        <VideoClicks><ClickThrough><![CDATA[https://example.com/landing]]></ClickThrough></VideoClicks>
        <MediaFiles>
          <MediaFile delivery="progressive" type="video/mp4" width="640" height="360"><![CDATA[$base/landscape.wav]]></MediaFile>
          <MediaFile delivery="progressive" type="video/mp4" width="360" height="640"><![CDATA[$base/media.wav]]></MediaFile>
        </MediaFiles>
        </Linear></Creative></Creatives></InLine></Ad></VAST>"""

    /**
     * Shared by loadAndShow and the tests, which read its events as strings such as loaded, shown
     * or loadFailed:LOAD_FAILED.
     */
    private val listener = RecordingListener()

    /** Loads the VAST ad, shows it and returns the started full-screen activity and its close button. */
    private fun loadAndShow(settings: FullscreenRendererSettings): Pair<Activity, View> {
        // Loading must finish (the loaded event) before show(). By then only the chosen media file
        // has been fetched, and no tracking URL has been hit.
        val renderer = A11Renderer.createFullscreenRenderer()
        renderer.load(vast(), host, listener, settings)
        idleUntil(10_000) { "loaded" in listener.events }
        // The media file that fits the (portrait) screen is the one preloaded.
        assertEquals(listOf("/media.wav"), requests)
        renderer.show()
        // show() starts the full-screen activity through host; Robolectric only records the
        // intent, so the activity is built from it here.
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(VastFullscreenRendererActivity::class.java, intent).setup().get()
        // The !! makes a missing close button fail here rather than later in the test body.
        return activity to activity.findViewById<View>(R.id.navidad_close_button)!!
    }

    @Test
    fun fullscreenVastPlaysTheMediaFileWithTrackingAndReportsCompletedThenClosed() {
        // A 30-second close delay is far past the 1-second media, so a visible button can only
        // come from completion.
        val (activity, closeButton) =
            loadAndShow(FullscreenRendererSettings(showCloseButtonAfter = 30.seconds, isSkipDialogEnabled = true))
        idleUntil(10_000) { "completed" in listener.events }
        // Completion shows the close button before its delay; closing asks nothing any more.
        assertEquals(View.VISIBLE, closeButton.visibility)
        closeButton.performClick()
        // Tracking requests go out asynchronously, so the wait covers both the closed event and
        // the server having seen /close.
        idleUntil { "closed" in listener.events && "/close" in requests }
        assertTrue(activity.isFinishing)
        // Exact order: no skip event, and closed only after completed.
        assertEquals(listOf("loaded", "shown", "completed", "closed"), listener.events)
        // Tracking requests are sent in parallel, in no fixed order.
        assertEquals(setOf("/media.wav", "/impression", "/start", "/complete", "/close"), requests.toSet())
    }

    @Test
    fun skipDialogSkipsTheVideoAndClosesTheAd() {
        // Under Robolectric the audio sink takes the media as fast as it is written: here the file
        // is longer than its preloaded part (the rest never comes), so the video is still on when
        // the close button, shown at once, is pressed.
        mediaSeconds = 200
        // showCloseButtonAfter of zero makes the button visible at once, so the skip path is
        // reached while playback is still running.
        val (activity, closeButton) =
            loadAndShow(FullscreenRendererSettings(showCloseButtonAfter = Duration.ZERO, isSkipDialogEnabled = true))
        assertEquals(View.VISIBLE, closeButton.visibility)
        closeButton.performClick()
        // A close click during playback opens the skip dialog instead of closing. The dialog's
        // negative button carries the skip label.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val skip = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.o7renderer_dialog_skip_video_skip), skip.text)
        skip.performClick()
        idleUntil { "closed" in listener.events && "/close" in requests }
        assertTrue(activity.isFinishing)
        assertEquals("closed", listener.events.last())
        // A skipped ad reports closed without completed, and it hits the skip tracking URL instead
        // of complete.
        assertTrue("completed" !in listener.events && "/skip" in requests && "/complete" !in requests)
    }

    @Test
    fun malformedCreativeReportsLoadFailed() {
        // The RTB adapter passes the format of the bid.
        A11Renderer.createFullscreenRenderer().load(
            """<VAST version="3.0"><Ad id="1"><InLine>""", host, listener, FullscreenRendererSettings(format = RenderingFormat.VAST),
        )
        // The document stops right after InLine, so parsing fails and the listener gets exactly
        // one event, loadFailed with its reason.
        idleUntil { listener.events.isNotEmpty() }
        assertEquals(listOf("loadFailed:LOAD_FAILED"), listener.events)

        // A response whose root gives no version has no media to pick: that, too, is a failed load.
        val unversioned = RecordingListener()
        // These settings carry no format. Removing only the version attribute is enough to turn an
        // otherwise valid document into a load failure.
        A11Renderer.createFullscreenRenderer().load(vast().replace(""" version="3.0"""", ""), host, unversioned, FullscreenRendererSettings())
        idleUntil { unversioned.events.isNotEmpty() }
        assertEquals(listOf("loadFailed:LOAD_FAILED"), unversioned.events)
    }
}
