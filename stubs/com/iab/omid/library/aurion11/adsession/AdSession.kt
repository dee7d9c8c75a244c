// Stand-in: the OM measurement SDK's ad-session types (com.iab.omid.library.aurion11.adsession),
// only the members the renderer calls; written from those calls. Sessions record their state and
// measure nothing.
package com.iab.omid.library.aurion11.adsession

import android.view.View
import com.iab.omid.library.aurion11.adsession.media.VastProperties
import java.net.URL

enum class CreativeType { VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER }

enum class Owner { NATIVE }

enum class FriendlyObstructionPurpose { CLOSE_AD, OTHER, VIDEO_CONTROLS }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String): Partner = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(val vendor: String?, val url: URL, val parameters: String?) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendor: String, url: URL, parameters: String) =
            VerificationScriptResource(vendor, url, parameters)

        @JvmStatic
        fun createVerificationScriptResourceWithoutParameters(url: URL) = VerificationScriptResource(null, url, null)
    }
}

class AdSessionConfiguration private constructor() {
    companion object {
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner?,
            isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration()
    }
}

class AdSessionContext private constructor() {
    companion object {
        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJsScriptContent: String?,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ) = AdSessionContext()
    }
}

class AdSession private constructor() {
    var adView: View? = null
        private set
    val friendlyObstructions = mutableMapOf<View, FriendlyObstructionPurpose>()
    var isStarted = false
        private set
    var isFinished = false
        private set

    fun registerAdView(view: View?) {
        adView = view
    }

    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
        friendlyObstructions[view] = purpose
    }

    fun removeAllFriendlyObstructions() = friendlyObstructions.clear()

    /**
     * Only sets the flag here. The real SDK begins measuring the registered ad view at this point.
     */
    fun start() {
        isStarted = true
    }

    fun finish() {
        isFinished = true
    }

    companion object {
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) = AdSession()
    }
}

class AdEvents private constructor(val adSession: AdSession) {
    /**
     * Does nothing here, whereas the real SDK reports the impression for its session.
     */
    fun impressionOccurred() = Unit

    fun loaded(vastProperties: VastProperties) = Unit

    companion object {
        @JvmStatic
        fun createAdEvents(adSession: AdSession) = AdEvents(adSession)
    }
}
