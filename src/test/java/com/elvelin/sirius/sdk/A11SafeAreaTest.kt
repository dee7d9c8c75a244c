/*
 * Checks the banner insets and available width that AppServices computes for each SafeAreaMode.
 * Modes are switched on the same services after init, which shows the mode is read on every call.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import android.content.res.Resources
import com.elvelin.sirius.api.SafeAreaInsets
import com.elvelin.sirius.api.SafeAreaMode
import com.elvelin.sirius.api.WindowSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J6: the insets the banner host view is padded with and the width a fitted banner gets, per safe-area mode. */
@RunWith(RobolectricTestRunner::class)
class A11SafeAreaTest {

    @Test
    fun eachModeGivesTheBannerInsetsAndAvailableWidth() {
        // Set before init to show that an early Manual mode is kept. The insets' first and third
        // values are the ones taken off the width.
        A11.setSafeAreaMode(SafeAreaMode.Manual(SafeAreaInsets(40, 10, -20, 30), WindowSize(1000, 600)))
        initWithStaticConfig()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val services = appServices()
        val displayWidth = Resources.getSystem().displayMetrics.widthPixels

        // Manual, set before init: a negative side is clamped for the padding, not for the width
        assertEquals(SafeAreaInsets(40, 10, 0, 30), services.getSafeAreaPositioningInsets(activity))
        // The width uses the raw values: 1000 - 40 - (-20) = 980. A negative side therefore widens
        // the banner, while the padding above clamps it to 0.
        assertEquals(1000 - 40 + 20, services.getAvailableBannerWidth(activity))

        // Manual without a window size: the display width
        A11.setSafeAreaMode(SafeAreaMode.Manual(SafeAreaInsets(40, 0, 40, 0)))
        // With no WindowSize, the width starts from the display width: displayWidth - 40 - 40.
        assertEquals(displayWidth - 80, services.getAvailableBannerWidth(activity))

        A11.setSafeAreaMode(SafeAreaMode.None)
        assertEquals(SafeAreaInsets(0, 0, 0, 0), services.getSafeAreaPositioningInsets(activity))
        assertEquals(displayWidth, services.getAvailableBannerWidth(activity))

        // Auto: the activity window's insets (no system bars under Robolectric) and its width
        A11.setSafeAreaMode(SafeAreaMode.Auto)
        assertEquals(SafeAreaInsets(0, 0, 0, 0), services.getSafeAreaPositioningInsets(activity))
        // Auto uses the activity window's width, not the display's.
        assertEquals(activity.windowManager.currentWindowMetrics.bounds.width(), services.getAvailableBannerWidth(activity))
    }
}
