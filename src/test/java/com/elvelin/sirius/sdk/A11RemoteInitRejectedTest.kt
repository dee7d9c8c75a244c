/*
 * Checks that a 400 config answer is treated as a rejected app key. The specific log line appears
 * and no immediate work is queued, only periodic refresh work. The config source stays NONE and no
 * cache file is written.
 */
package com.elvelin.sirius.sdk

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.elvelin.inventory.navidad.a11.config.ConfigSource
import com.elvelin.inventory.renderer.idleUntil
import com.elvelin.stubs.adserver.AdServerStandIn
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1, a 4xx config answer: the app key is taken as rejected, nothing is cached, and the next fetch waits for the periodic refresh. */
@RunWith(RobolectricTestRunner::class)
class A11RemoteInitRejectedTest {
    private val server = AdServerStandIn()

    @After
    fun stop() = server.stop()

    @Test
    fun rejectedAppKeyLeavesNoConfigAndSchedulesThePeriodicRefresh() {
        val app = startOnlineApp()
        server.start()
        // Unlike the 429 in A11RemoteInitRateLimitedTest, which moves on to the next host, this
        // status counts as rejection.
        server.setConfigStatus(400)
        val logger = CollectingLogger()
        A11.addLogger(logger)

        A11.init(app, "wrong-key", listOf(server.configHostUrl()))
        idleUntil { logger.lines.contains("[a11/conf] Config fetch failed: appKey rejected by backend (APP_KEY_MISMATCH). " +
            "Verify SDK appKey matches this app/environment.") }
        val workManager = WorkManager.getInstance(app)
        // The periodic work is enqueued asynchronously after the failure, so the test polls before
        // reading its single entry.
        idleUntil { workManager.getWorkInfosForUniqueWork("A11_CONFIG_PERIODIC").get().isNotEmpty() }
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("A11_CONFIG_PERIODIC").get().single().state)
        assertTrue(workManager.getWorkInfosForUniqueWork("A11_CONFIG_IMMEDIATE").get().isEmpty())
        // Exactly one config request: after the rejection nothing retries until the periodic
        // refresh.
        assertEquals(1, server.requests(AdServerStandIn.CONFIG_PATH).size)
        assertEquals(ConfigSource.NONE, appServices().configService.configState.value.source)
        // a11AdsConfig.json is the cache file that A11RemoteInitTest sees written on success.
        assertFalse(File(app.filesDir, "a11AdsConfig.json").exists())
    }
}
