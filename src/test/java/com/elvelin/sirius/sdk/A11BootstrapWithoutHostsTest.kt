/*
 * Checks that init with a static config and an empty host list does not fail. The SDK runs on the
 * static config alone, and that config is final rather than provisional.
 */
package com.elvelin.sirius.sdk

import com.elvelin.inventory.api.errors.valueOrNull
import com.elvelin.inventory.navidad.a11.config.ConfigSource
import com.elvelin.stubs.adserver.AdServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J3 with an empty host list: logged, and the SDK runs on the static config alone. */
@RunWith(RobolectricTestRunner::class)
class A11BootstrapWithoutHostsTest {

    @Test
    fun emptyHostListFallsBackToStaticOnly() {
        // The server only supplies the config JSON and is stopped before init, so no fetch could
        // succeed.
        val server = AdServerStandIn(0).start()
        val staticConfig = server.configJson()
        server.stop()
        val logger = CollectingLogger()
        A11.addLogger(logger)

        // In A11RemoteInitTest the three-argument init fails on an empty host list. Passing a
        // static config turns the same empty list into a fallback.
        A11.init(startOnlineApp(), "app-key", staticConfig, emptyList())
        assertTrue(logger.lines.contains("[a11/init] init(): hostUrls is empty! Falling back to static-config-only mode; " +
            "no remote config will be fetched."))
        val configService = appServices().configService
        val state = configService.configState.value
        assertEquals(ConfigSource.STATIC, state.source)
        // Not provisional, since nothing will replace it. The refreshOnce below must return the
        // very instance already held (assertSame), not a reparsed copy.
        assertFalse(state.isProvisional)
        // static-only: a refresh answers the static config without fetching
        assertSame(state.config, runBlocking { configService.refreshOnce() }.valueOrNull())
    }
}
