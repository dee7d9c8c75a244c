/*
 * Checks that FelisErrorReporting.load finds the provider registered through META-INF/services,
 * hands it the application context, and forwards breadcrumbs, metadata and non-fatal errors in
 * order. The provider records into companion fields because the library creates the instance.
 */
package com.elvelin.felis.errorreporting

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's error-reporting provider, registered through META-INF/services. */
class TestErrorReportingProvider : FelisErrorReportingProvider {
    /**
     * Holds the context passed to load so the test can check it is the application itself.
     */
    override fun load(arg: Context) { loadedWith = arg }
    override fun reportBreadcrumb(message: String) { calls += "breadcrumb $message" }
    override fun addMetadata(section: String, key: String, metadata: Any) { calls += "metadata $section.$key=$metadata" }
    override fun reportNonFatalError(throwable: Throwable) { calls += "error ${throwable.message}" }

    companion object {
        var loadedWith: Context? = null
        val calls = CopyOnWriteArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class FelisErrorReportingTest {

    @Test
    fun reportsReachTheRegisteredProvider() {
        val app = RuntimeEnvironment.getApplication()
        FelisErrorReporting.load(app)
        // Cleared after load so only the three calls below are compared.
        TestErrorReportingProvider.calls.clear()

        // Category and message reach the provider as one string, the category in brackets: "[init]
        // start".
        FelisErrorReporting.reportBreadcrumb("init", "start")
        FelisErrorReporting.addMetadata("app", "key", 42)
        FelisErrorReporting.reportNonFatalError(IllegalStateException("boom"))

        assertSame(app, TestErrorReportingProvider.loadedWith)
        assertEquals(
            listOf("breadcrumb [init] start", "metadata app.key=42", "error boom"),
            TestErrorReportingProvider.calls,
        )
    }
}
