/*
 * Checks that init with both a static config JSON and a host URL first publishes the static config
 * as provisional, then the fetched one as final. A Timber tree captures each published config
 * line. The static seed is relabelled so that the two publications can be told apart.
 */
package com.elvelin.sirius.sdk

import com.elvelin.inventory.navidad.a11.config.ConfigSource
import com.elvelin.inventory.renderer.idleUntil
import com.elvelin.stubs.adserver.AdServerStandIn
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

/** J3 init with a static config and host URLs: the static seed is the provisional config until the fetched one replaces it. */
@RunWith(RobolectricTestRunner::class)
class A11BootstrapInitTest {
    private val server = AdServerStandIn()

    @After
    fun stop() = server.stop()

    @Test
    fun staticSeedIsUsedThenReplacedByTheFetchedConfig() {
        val app = startOnlineApp()
        server.start()
        // The variant value is swapped so that the seed and the fetched config, otherwise
        // identical, publish different variants.
        val seed = server.configJson().replace("\"v\": \"stand-in\"", "\"v\": \"static-seed\"")
        val published = CopyOnWriteArrayList<String>() // the configs the service published, in order
        // Planted before init so that the very first, static publication is captured. The
        // copy-on-write list takes log calls from background threads.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("[ConfigService] Active config: ")) published += message.substringAfter("Active config: ")
            }
        })

        A11.init(app, "app-key", seed, listOf(server.configHostUrl()))
        val configService = appServices().configService
        idleUntil { configService.configState.value.source == ConfigSource.REMOTE }
        assertEquals(listOf("source=STATIC, provisional=true, variant=static-seed", "source=REMOTE, provisional=false, variant=stand-in"),
            published)
        // Only one config request: publishing the remote config does not trigger a second fetch.
        assertEquals(1, server.requests(AdServerStandIn.CONFIG_PATH).size)
        assertFalse(configService.configState.value.isProvisional)
    }
}
