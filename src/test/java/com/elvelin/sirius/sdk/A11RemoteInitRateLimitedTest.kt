/*
 * Checks that a 429 from the config host is not read as an app key rejection, and that the fetch
 * moves on to the second host URL.
 */
package com.elvelin.sirius.sdk

import com.elvelin.stubs.adserver.AdServerStandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1, a rate-limited config host (429): no app key rejection, and the fetch goes on to the next host. */
@RunWith(RobolectricTestRunner::class)
class A11RemoteInitRateLimitedTest {
    private val server = AdServerStandIn()

    @After
    fun stop() = server.stop()

    @Test
    fun rateLimitedHostIsNoKeyRejectionAndTheNextHostIsAsked() {
        val app = startOnlineApp()
        server.start()
        // From here on, every config request gets 429.
        server.setConfigStatus(429)
        val logger = CollectingLogger()
        A11.addLogger(logger)

        // Both host names reach this one server, which answers each with 429.
        A11.init(app, "app-key", listOf(server.configHostUrl(), "https://config.drateno.sirius.elvelin.io"))
        // Waits up to 5 seconds for a second config request, which only comes if the first 429 did
        // not stop the fetch.
        assertNotNull(server.awaitRequest(AdServerStandIn.CONFIG_PATH, 2, 5_000))
        assertFalse(logger.lines.any { it.contains("APP_KEY_MISMATCH") })
    }
}
