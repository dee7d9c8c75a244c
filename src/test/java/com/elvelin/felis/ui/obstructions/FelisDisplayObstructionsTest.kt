/*
 * Checks that FelisDisplayObstructions gives one instance per activity, derives the safe area and
 * obstruction rectangles for the set device model, and hands out a new instance once the activity
 * is destroyed.
 */
package com.elvelin.felis.ui.obstructions

import android.app.Activity
import com.elvelin.felis.core.FelisCore
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class FelisDisplayObstructionsTest {

    @Test
    fun givesSafeAreaAndObstructionsPerActivityUntilDestroyed() {
        FelisCore.initialize(RuntimeEnvironment.getApplication())
        FelisCore.performanceTracker.stopTracking("AppLoading")
        // a device with a hard-coded notch; a plain Activity is no LifecycleOwner
        ShadowBuild.setModel("ONEPLUS A6003")
        // an activity context with a display, as on a device
        System.setProperty("robolectric.createActivityContexts", "true")
        // The finally clears the property even if setup throws, so later activities get the usual
        // contexts.
        val controller = try {
            Robolectric.buildActivity(Activity::class.java).setup()
        } finally {
            System.clearProperty("robolectric.createActivityContexts")
        }
        val activity = controller.get()

        val obstructions = FelisDisplayObstructions.getInstance(activity)
        // A second call for the same activity returns the cached instance.
        assertSame(obstructions, FelisDisplayObstructions.getInstance(activity))

        // Called directly to start the computation; the result arrives on another thread, hence
        // waitUntil.
        obstructions.onAttachedToWindow()
        waitUntil { obstructions.safeArea.value.top != 0 }
        // The top inset of 80 matches the bottom of the notch rectangle, which spans x 362 to 718,
        // 356 px wide.
        assertEquals(DisplayObstructions.SafeArea(top = 80, bottom = 0, left = 0, right = 0), obstructions.safeArea.value)
        assertEquals(
            listOf(ObstructionArea(left = 362, top = 0, right = 718, bottom = 80, isTransparent = false)),
            obstructions.detailedObstructions.value.obstructionAreas,
        )

        controller.pause().stop().destroy()
        // Destroying the activity drops the cached instance, so the next call builds a new one.
        assertNotSame(obstructions, FelisDisplayObstructions.getInstance(activity))
    }
}
