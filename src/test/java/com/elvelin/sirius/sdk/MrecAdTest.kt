/*
 * Shows that an ad network the app supplies itself can serve an MREC. StandInInventoryProvider
 * registers a factory, the test's config names that factory's sdkId and implementation id, and the
 * factory builds a StandInMrecProxy from the entry's placement. The proxy's load succeeds at once
 * and keeps the activity and callback; its show returns a TextView reading the placement and
 * reports shown and impression. The test finds that text in the window to prove the proxy's view
 * was attached.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.elvelin.inventory.api.adapter.AdProviderProxy
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.AdProviderProxyFactory
import com.elvelin.inventory.api.adapter.InitStatus
import com.elvelin.inventory.api.adapter.MrecAdProviderProxy
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.LegislationData
import com.elvelin.inventory.api.o7.legislation.AdapterPrivacy
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.spi.NavidadInventoryProvider
import com.elvelin.inventory.renderer.idleUntil
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.MrecAdListener
import com.elvelin.sirius.api.ShowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's own network, handed in through ServiceLoader (META-INF/services). It registers one MREC
 * factory under sdkId stand-in-provider / DEFAULT; the SDK creates a proxy only for a config that names it.
 */
class StandInInventoryProvider : NavidadInventoryProvider {
    override fun provideProxyFactories(appServices: AppServices) =
        appServices.adProviderService.addExternalSdkFactory(object : AdProviderProxyFactory {
            // Only the placement key is read, which here carries the value from the entry's p
            // object; payload, isIba and serverUrl are ignored, and a missing key gives a null
            // placement.
            override fun create(placements: Map<String, String>, payload: Map<String, Any?>, isIba: Boolean, serverUrl: String) =
                StandInMrecProxy(placements["placement"])
            // Type, sdkId and implementation id match the test's unit type mrec and its entry's nI
            // and fI.
            override fun getAdType() = AdTypes.MREC
            override fun getSdkId() = "stand-in-provider"
            override fun getImplementationId() = "DEFAULT"
            override fun isStaticIntegration() = false
        })
}

class StandInMrecProxy(val placement: String?) : MrecAdProviderProxy {
    /**
     * Both lateinit fields are set only by load, so calling show first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: AdProviderProxyCallback
    private lateinit var context: Context
    /**
     * Resolves as success at once and never calls onPrivacy.
     */
    override fun init(context: Context, data: LegislationData, onResolution: (InitStatus) -> Unit, onPrivacy: (AdapterPrivacy) -> Unit) =
        onResolution(InitStatus.Success())
    override suspend fun load(activity: Activity, callback: AdProviderProxyCallback) {
        this.callback = callback
        context = activity
        callback.adLoaded()
    }
    /**
     * The view is built first, then adShown and adImpression are reported in that order.
     */
    override fun show(): View = TextView(context).apply { text = placement }.also { callback.adShown(); callback.adImpression() }
    override fun closeAd() {}
    override fun clean() {}
}

/** J11: an MREC through the network the app hands in. */
@RunWith(RobolectricTestRunner::class)
class MrecAdTest {

    @Test
    fun mrecLoadsAndShowsThroughTheAppsProvider() {
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java)
        A11.init(RuntimeEnvironment.getApplication(), "app-key", """{"aIT":"LAZY","aUs":[{"i":"m","t":"mrec","dS":{"i":"BEST_RANK","p":[]},
            "aSCs":{"hybrid_mediation_01":{"i":"hybrid_mediation_01","sCs":["STORAGE_FULL"],
            "aACs":[{"aC":"m1","nI":"stand-in-provider","fI":"DEFAULT","p":{"placement":"stand-in-mrec"}}]}}}]}""")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        val mrec = A11.getMrecAd("m")
        mrec.listener = object : MrecAdListener {
            override fun onMrecAdLoaded(adInfo: AdInfo) { events += "loaded:${adInfo.sdkAdapter}" }
            override fun onMrecAdLoadFailed(error: LoadError) { events += "loadFailed:$error" }
            override fun onMrecAdShown(adInfo: AdInfo) { events += "shown" }
            override fun onMrecAdShowFailed(adInfo: AdInfo?, error: ShowError) { events += "showFailed:$error" }
        }
        // Attached before load so the proxy's TextView ends up in the window once shown.
        activity.setContentView(mrec.view)
        mrec.load(activity)
        idleUntil(10_000) { events.isNotEmpty() }
        // sdkAdapter carries the factory's sdkId.
        assertEquals(listOf("loaded:stand-in-provider"), events)
        mrec.show(activity)
        idleUntil { "shown" in events }
        // The provider's view (it shows its placement) is in the activity, inside the MREC view.
        val found = arrayListOf<View>()
        activity.window.decorView.findViewsWithText(found, "stand-in-mrec", View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText matches text case-insensitively as a substring; single() demands
        // exactly one such view.
        assertTrue(found.single().isAttachedToWindow)
    }
}
