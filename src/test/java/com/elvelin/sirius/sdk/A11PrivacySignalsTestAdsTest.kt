/*
 * Sets every privacy signal, the publisher signals and the test-ads flag before init, and writes
 * IAB keys to the default shared preferences. It then reads them back through
 * RtbParameterProvider, RtbRuntimeConfig and ApplovinIbaConfigurator. A second round of changes
 * after init shows which settings take effect live: consent, do-not-sell, paid user, user id and
 * installed apps. It also shows which are refused once init has run, namely child-directed and
 * test ads, with a logged line for each refusal.
 */
package com.elvelin.sirius.sdk

import androidx.preference.PreferenceManager
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbParameterProvider
import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.api.UserConsent.Jurisdiction
import com.elvelin.sirius.api.Vendor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J4, J5, J7: the values reach the services the RTB request builder and the AppLovin adapters read. */
@RunWith(RobolectricTestRunner::class)
class A11PrivacySignalsTestAdsTest {

    @Test
    fun valuesSetBeforeAndAfterInitAreHeldWhereRequestsReadThem() {
        val logger = CollectingLogger()
        A11.addLogger(logger)
        // GDPR consent granting this vendor id drives both the TCF string lookup and the IBA
        // status checked below.
        A11.privacy.setUserConsent(UserConsent(Jurisdiction.GDPR, mapOf(Vendor.APPLOVIN.vendorId to true)))
        A11.privacy.setDoNotSell(true)
        A11.privacy.setChildDirected(true)
        A11.publisherProvidedSignals.setPaidUser(true)
        A11.publisherProvidedSignals.setUserId("user-1")
        A11.publisherProvidedSignals.setInstalledApps(listOf("com.example.game"))
        A11.setTestAds(true)

        val app = initWithStaticConfig()
        // commit() writes synchronously, so the values are already stored when the provider reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABTCF_TCString", "tcf-string").putString("IABUSPrivacy_String", "1YYN").commit()
        val services = appServices()
        val rtb = RtbParameterProvider(services, "stand-in-rtb", true, null, null, null)

        assertEquals("tcf-string", rtb.getGdprIabTcfConsentString(app))
        assertEquals("1YYN", rtb.getCcpaIabUsPrivacyString(app))
        assertEquals(true, rtb.getDoNotSell())
        assertEquals(true, rtb.isChildDirected())
        assertEquals("user-1", rtb.getUid())
        // The paid-user signal comes back as an int flag: 1 here, and 0 after it is set to false
        // below.
        assertEquals(1, rtb.getPaidUserFlag())
        assertEquals(listOf("com.example.game"), rtb.getInstalledApps())
        assertTrue(RtbRuntimeConfig.rtbTestMode)
        assertTrue(services.developmentModeService.showTestAds)
        // ibaStatus reflects only the latest setApplovinPrivacy call, so it is called again after
        // the post-init changes.
        ApplovinIbaConfigurator.setApplovinPrivacy(services)
        assertEquals(AdapterIbaStatus.IBA_SET_TO_TRUE, ApplovinIbaConfigurator.ibaStatus)

        // after init: consent, do-not-sell and the signals change at once; child-directed and test ads are refused
        A11.privacy.setUserConsent(UserConsent(Jurisdiction.LGPD, mapOf(Vendor.APPLOVIN.vendorId to false)))
        A11.privacy.setDoNotSell(false)
        A11.privacy.setChildDirected(false)
        A11.publisherProvidedSignals.setPaidUser(false)
        A11.publisherProvidedSignals.setUserId(null)
        A11.publisherProvidedSignals.setInstalledApps(null)
        A11.setTestAds(false)

        // The jurisdiction is now LGPD, so the stored TCF string is no longer returned even though
        // the preference still holds it.
        assertNull(rtb.getGdprIabTcfConsentString(app)) // the TCF string goes only with GDPR consent
        assertEquals(false, rtb.getDoNotSell())
        // Child-directed stays true and rtbTestMode stays on: both were fixed at init.
        assertEquals(true, rtb.isChildDirected())
        assertNull(rtb.getUid())
        assertEquals(0, rtb.getPaidUserFlag())
        // A null installed-apps list reads back as an empty list, while a null user id stays null.
        assertEquals(emptyList<String>(), rtb.getInstalledApps())
        assertTrue(RtbRuntimeConfig.rtbTestMode)
        ApplovinIbaConfigurator.setApplovinPrivacy(services)
        // The vendor's consent is now false, so IBA flips to false.
        assertEquals(AdapterIbaStatus.IBA_SET_TO_FALSE, ApplovinIbaConfigurator.ibaStatus)
        assertTrue(logger.lines.containsAll(listOf(
            "[a11/init] isChildDirected can only be set before init()",
            "[a11/init] setTestAds(false) ignored: This must be set before .init() call.")))
    }
}
