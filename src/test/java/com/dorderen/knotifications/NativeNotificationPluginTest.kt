/*
 * Robolectric tests of NativeNotificationPlugin.showNotification: a call adds a LinearLayout of
 * TextViews to the activity's content view and removes it after the given duration. The tests
 * drive the paused main looper by hand, find the newest overlay, and measure in looper time how
 * long it stays attached.
 */
package com.dorderen.knotifications

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeNotificationPluginTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content: ViewGroup get() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    /**
     * The last LinearLayout child is the newest overlay, so with two on screen this returns the
     * later one; null when none is attached.
     */
    private fun overlay(): LinearLayout? =
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<LinearLayout>().lastOrNull()

    /**
     * Every child of the overlay is taken to be a TextView; another kind makes the cast throw.
     */
    private fun texts(view: LinearLayout) = (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() }

    /**
     * Runs main-looper tasks due within ms and moves the clock on; advance(0) runs only the work
     * already posted, such as showing the overlay.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun eachOverloadShowsTheOverlayAndHidesItAfterItsDuration() {
        // The three overloads, from the full argument list to the shortest one that leaves the
        // rest to defaults.
        val calls = listOf<(Activity) -> Unit>(
            { NativeNotificationPlugin.showNotification(it, "Level up", "+250", 1000, 0.1f, 0.05f, 0.12f) },
            { NativeNotificationPlugin.showNotification(it, "Level up", "+250", 1000, 0.1f) },
            { NativeNotificationPlugin.showNotification(it, "Level up", "+250", 1000) },
        )
        for (call in calls) {
            val start = SystemClock.uptimeMillis()
            call(activity)
            advance(0)
            val shown = overlay()!!
            assertEquals(listOf("Level up", "+250"), texts(shown))
            assertTrue("knotif_background is the overlay's background", shown.background is GradientDrawable)
            // Polls in 50 ms steps, so the check window 1000..1600 allows for step granularity
            // above the 1000 ms duration but fails if it is hidden early.
            while (overlay() === shown) advance(50)
            val shownFor = SystemClock.uptimeMillis() - start
            assertTrue("hidden after its duration, not before: $shownFor ms", shownFor in 1000..1600)
        }
    }

    @Test
    fun emptySubtitleGivesTheTitleRowAlone() {
        NativeNotificationPlugin.showNotification(activity, "Daily bonus", 500)
        advance(0)
        assertEquals(listOf("Daily bonus"), texts(overlay()!!))
        // 900 ms is past the 500 ms duration, so the overlay must be gone.
        advance(900)
        assertEquals(null, overlay())
    }

    @Test
    fun aNotificationShownOverAnEarlierOneKeepsItsOwnDuration() {
        // The second call comes 500 ms in; the first call's timer is due at 2000 ms and must not
        // remove the second overlay, which stays until at least 2000 ms after its own start.
        NativeNotificationPlugin.showNotification(activity, "Combo x3", 2000)
        advance(500)
        val start = SystemClock.uptimeMillis()
        NativeNotificationPlugin.showNotification(activity, "Combo x4", 2000)
        advance(0)
        val second = overlay()!!
        assertEquals(listOf("Combo x4"), texts(second))
        while (overlay() === second) advance(50)
        val shownFor = SystemClock.uptimeMillis() - start
        assertTrue("the earlier call's timer leaves it up for its own duration: $shownFor ms", shownFor in 2000..2600)
    }
}
