package com.elvelin.sirius.sdk

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J8: the debug menu without the optional debug artifact; J9: client log lines reach added loggers until removed. */
@RunWith(RobolectricTestRunner::class)
class A11DebugMenuLoggerTest {

    @Test
    fun debugMenuWithoutTheDebugArtifactLogsItsClientErrorToAddedLoggersOnly() {
        val first = CollectingLogger()
        val second = CollectingLogger()
        A11.addLogger(first)
        A11.addLogger(second)
        initWithStaticConfig()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val debugLine = "[a11/debug] Could not find A11DebugActivity. Did you include a11-sdk-debug dependency?"

        A11.launchDebugMenu(activity)
        assertTrue(first.lines.containsAll(listOf("[a11/api-call] init(appKey=app-key, staticConfig)", "[a11/api-call] launchDebugMenu()")))
        assertEquals(1, first.lines.count { it == debugLine }) // each line once, however many loggers
        assertEquals(first.lines.drop(1), second.lines) // first also saw the addLogger(second) line

        A11.removeLogger(first)
        A11.launchDebugMenu(activity)
        assertEquals(2, second.lines.count { it == debugLine })
        assertEquals(1, first.lines.count { it == debugLine })

        A11.removeLogger(second)
        val seen = second.lines.size
        A11.launchDebugMenu(activity)
        A11.init(activity.application, "app-key", "{}")
        assertEquals(seen, second.lines.size)
        A11.removeLogger(second) // a second removal finds no tree to uproot
    }
}
