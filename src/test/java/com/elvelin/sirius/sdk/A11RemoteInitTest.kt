/*
 * Runs the remote init path against AdServerStandIn. First comes a failed init with no hosts, then
 * a working one whose config is fetched, published as REMOTE and cached to a file, with periodic
 * refresh work enqueued. Telemetry is checked next: the init event and the lifecycle events of an
 * interstitial load arrive as JWE bodies. Each decrypted body must equal a payload the code logged
 * through Timber before encrypting, which ties what was sent to what was built.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.elvelin.inventory.navidad.a11.config.ConfigSource
import com.elvelin.inventory.renderer.idleUntil
import com.elvelin.stubs.adserver.AdServerStandIn
import com.nimbusds.jose.JWEObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

/** J1 init with host URLs (config fetched, cached, its units live) and J15 telemetry (init and lifecycle events). */
@RunWith(RobolectricTestRunner::class)
class A11RemoteInitTest {
    private val server = AdServerStandIn()

    @After
    fun stop() = server.stop()

    @Test
    fun configIsFetchedCachedAndLiveAndTelemetryArrivesEncrypted() {
        val app = startOnlineApp()
        server.start()
        val logger = CollectingLogger()
        A11.addLogger(logger)
        // Filled by the Timber tree below from the line each payload is logged with before
        // encryption.
        val built = CopyOnWriteArrayList<String>() // telemetry payloads as the code built them, before encryption
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.contains("payload (unencrypted): ")) built += message.substringAfter("payload (unencrypted): ")
            }
        })

        // This failed init leaves the SDK uninitialised, which is why the next init call is not
        // ignored as a second one.
        A11.init(app, "app-key", emptyList())
        assertTrue(logger.lines.contains("[a11/init] init() failed: hostUrls is empty! Please provide at least one url."))

        A11.init(app, "app-key", listOf(server.configHostUrl()))
        val fetch = server.awaitRequest(AdServerStandIn.CONFIG_PATH, 1, 5_000)!!
        // The app key comes first in the query string. The query doubles as the assertion message,
        // so a failure shows it.
        assertTrue(fetch.query, fetch.query.startsWith("aK=app-key&"))
        val configService = appServices().configService
        idleUntil { configService.configState.value.source == ConfigSource.REMOTE }
        assertEquals(listOf("banner", "interstitial", "rewarded", "mrec"),
            configService.configState.value.config!!.configAdUnits.map { it.displayName })
        val cache = File(app.filesDir, "a11AdsConfig.json") // written after the config is published
        // The cache is written after publication, so the test polls until the file holds the
        // fetched config's variant.
        idleUntil { cache.exists() && cache.readText().contains("\"v\":\"stand-in\"") }
        val workManager = WorkManager.getInstance(app) // the refresh, due after rFIS
        idleUntil { workManager.getWorkInfosForUniqueWork("A11_CONFIG_PERIODIC").get().any { it.state == WorkInfo.State.ENQUEUED } }

        // J15: the init event, encrypted as the code encrypts it, decrypts to the payload the code built
        val init = server.awaitRequest(AdServerStandIn.TELEMETRY_PATH + "init", 1, 5_000)!!
        assertTrue(init.contentType.startsWith("application/jose"))
        // JWEObject.parse reads the compact JWE header without decrypting. The algorithm,
        // encryption method and key id are then checked together as one string.
        val header = JWEObject.parse(init.body).header
        assertEquals("RSA-OAEP-256/A256GCM/stand-in-key", "${header.algorithm}/${header.encryptionMethod}/${header.keyID}")
        // sN rises with each event: 1 for init, then 2 and 3 for the load's events below.
        assertTrue(init.decrypted, init.decrypted.startsWith("{\"eI\":\"api-sdk-init\",\"sN\":1,\"aK\":\"app-key\""))
        // Equality with a logged payload shows that the body decrypts back to exactly what was
        // built.
        assertTrue(built.contains(init.decrypted))

        // the config's interstitial unit is live: a load runs its selector, which asks the config's RTB adapter for
        // an ad; each step posts its lifecycle event (ids listed in tC.tEIs)
        A11.getInterstitialAd("interstitial").load(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Waits for at least two lifecycle posts, the api-ad-load event and the adapter's ad
        // request; more may follow.
        idleUntil { server.requests(AdServerStandIn.TELEMETRY_PATH + "lifecycle").size >= 2 }
        val events = server.requests(AdServerStandIn.TELEMETRY_PATH + "lifecycle").map { it.decrypted }
        assertTrue(events.any { it.startsWith("{\"eI\":\"api-ad-load\",\"sN\":2,\"aU\":\"interstitial\"") })
        assertTrue(events.any { it.startsWith("{\"eI\":\"adp-ad-requested\",\"sN\":3,\"aU\":\"interstitial\",\"nI\":\"stand-in-rtb\"") })
        assertTrue(built.containsAll(events))
    }
}
