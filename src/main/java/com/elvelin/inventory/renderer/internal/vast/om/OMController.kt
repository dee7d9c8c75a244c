/*
 * Drives an Open Measurement (OMID) video ad session for a rendered ad, from SDK activation
 * through the playback events to finishing the session. initController loads the OMID script on
 * the IO dispatcher and then activates the SDK on Main. After that, configureAndStartAdSession
 * builds and starts a session. The session, AdEvents and MediaEvents are kept in nullable fields.
 * Each public event method captures the current field, launches a coroutine on the given scope and
 * switches to Main before signalling, and does nothing (returning null) while that field is null.
 * finish ends the session and clears all three fields.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import android.content.Context
import android.view.View
import androidx.annotation.VisibleForTesting
import com.elvelin.inventory.renderer.internal.common.settings.OMSettings
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastMediaConfig
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.iab.omid.library.aurion11.Omid
import com.iab.omid.library.aurion11.adsession.AdEvents
import com.iab.omid.library.aurion11.adsession.AdSession
import com.iab.omid.library.aurion11.adsession.AdSessionConfiguration
import com.iab.omid.library.aurion11.adsession.AdSessionContext
import com.iab.omid.library.aurion11.adsession.CreativeType
import com.iab.omid.library.aurion11.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.aurion11.adsession.ImpressionType
import com.iab.omid.library.aurion11.adsession.Owner
import com.iab.omid.library.aurion11.adsession.Partner
import com.iab.omid.library.aurion11.adsession.media.MediaEvents
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The scope passed in owns every coroutine this controller launches, so cancelling it drops any
 * signals that are still pending.
 */
internal class OMController(
    private val omSettings: OMSettings,
    private val scope: CoroutineScope
) {

    /**
     * The partner is built lazily from the settings on first access, which happens inside
     * initVideoAdSession on the Main dispatcher, so it is never created when OM is not required.
     */
    private val partner: Partner by lazy {
        Partner.createPartner(
            omSettings.omPartnerName,
            omSettings.sdkVersionName
        )
    }

    /**
     * Stays null until the coroutine started by initController has loaded the script, and that
     * coroutine assigns it before it activates the SDK.
     */
    private var omidJavascript: String? = null
    /**
     * These three references are shared by the public event methods and are cleared by finish, so
     * any event requested after finish is ignored.
     */
    internal var oMAdSession: AdSession? = null
    internal var omAdEvents: AdEvents? = null
    internal var omMediaEvents: MediaEvents? = null

    /**
     * Guards the impression signal across repeated start calls; finish does not reset it, so each
     * instance can fire at most one impression.
     */
    private val isImpressionFired = AtomicBoolean(false)

    fun initController(
        context: Context
    ) {
        // When omRequired is false nothing is loaded or activated, so Omid.isActive stays false
        // unless the SDK was activated elsewhere, and initVideoAdSession then returns null.
        if (omSettings.omRequired) {
            scope.launch(Dispatchers.IO) {
                omidJavascript = OMScript.getScript(context)
                activate(context)
            }
        }
    }

    /**
     * A null adView skips the work entirely, but a Job is still returned.
     */
    fun configureAndStartAdSession(
        adView: View?,
        friendlyObstructions: Map<View, FriendlyObstructionPurpose>,
        vastMediaConfig: VastMediaConfig
    ) = scope.launch {
        adView?.let { configureAndStartSession(vastMediaConfig, it, friendlyObstructions) }
    }

    /**
     * The fields are cleared only after finishAdSession has run on Main inside the same coroutine,
     * so events launched earlier keep their captured references.
     */
    fun finish() = scope.launch {
        finishAdSession()
        omAdEvents = null
        omMediaEvents = null
    }

    /**
     * Returns null and does nothing when there is no active session; with the default empty map,
     * every existing friendly obstruction is removed and none is added back.
     */
    fun updateMainAdView(
        adView: View?,
        friendlyObstructions: Map<View, FriendlyObstructionPurpose> = mapOf()
    ): Job? {
        return oMAdSession?.let { adSession ->
            scope.launch {
                updateMainAdView(adSession, adView, friendlyObstructions)
            }
        }
    }

    /**
     * The field is captured at call time, so the launched coroutine signals on that instance even
     * if finish clears the field before it runs.
     */
    fun clickMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { clickMediaAdEvent(omMediaEvents) }
    }

    fun skippedMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { skippedMediaAdEvent(omMediaEvents) }
    }

    fun startMediaAdEvent(duration: Float, volume: Float) {
        omAdEvents?.let { omAdEvents ->
            scope.launch {
                // important to send once
                if (isImpressionFired.getAndSet(true).not()) {
                    signalAdImpressionEvent(omAdEvents)
                }
            }
        }
        // Impression and start are launched as separate coroutines, so which one reaches Main
        // first depends on the scope's dispatcher.
        omMediaEvents?.let { omMediaEvents ->
            scope.launch {
                startMediaAdEvent(omMediaEvents, duration, volume)
            }
        }
    }

    fun firstMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { firstMediaAdEvent(omMediaEvents) }
    }

    fun midMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { midMediaAdEvent(omMediaEvents) }
    }

    fun thirdMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { thirdMediaAdEvent(omMediaEvents) }
    }

    fun completeMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { completeMediaAdEvent(omMediaEvents) }
    }

    fun pauseMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { pauseMediaAdEvent(omMediaEvents) }
    }

    fun resumeMediaAdEvent() = omMediaEvents?.let { omMediaEvents ->
        scope.launch { resumeMediaAdEvent(omMediaEvents) }
    }

    fun volumeMediaAdEvent(volume: Float) = omMediaEvents?.let { omMediaEvents ->
        scope.launch { volumeMediaAdEvent(omMediaEvents, volume) }
    }

    /**
     * The isActive check runs on Main, which keeps a repeated initController call from activating
     * the SDK twice.
     */
    private suspend fun activate(
        context: Context
    ) {
        withContext(Dispatchers.Main) {
            if (Omid.isActive().not()) {
                logI("Activate OM SDK.")
                Omid.activate(context)
            }
        }
    }

    /**
     * Returns the new session without storing it in the oMAdSession field; the local val of the
     * same name shadows the property.
     */
    @VisibleForTesting
    @Suppress("TooGenericExceptionCaught")
    suspend fun initVideoAdSession(
        adView: View?,
        obstructions: Map<View, FriendlyObstructionPurpose>,
        omVerificationParametersList: List<OMVerificationParameters>
    ) = withContext(Dispatchers.Main) {
        // Returns null when the SDK is not active yet, for example while initController's script
        // load is still in progress.
        if (Omid.isActive().not()) {
            return@withContext null
        }
        logI("Init Video OM session.")
        try {
            // The arguments are the creative type, the impression type, then native as the owner
            // of both impressions and media events, and false for isolating verification scripts.
            val adSessionConfiguration =
                AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.BEGIN_TO_RENDER,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    false
                )

            // The two trailing nulls are the content URL and the custom reference data.
            val adSessionContext = AdSessionContext.createNativeAdSessionContext(
                partner,
                omidJavascript,
                omVerificationParametersList.getVerificationScripts(),
                null,
                null
            )

            val oMAdSession = AdSession.createAdSession(
                adSessionConfiguration,
                adSessionContext
            )
            oMAdSession.registerAdView(adView)

            // Each obstruction gets its own try, so one rejected view is logged and skipped
            // without dropping the session or the remaining obstructions.
            obstructions.forEach { entry ->
                try {
                    logI("Registering friendly obstruction: " + entry.value)
                    oMAdSession.addFriendlyObstruction(
                        entry.key,
                        entry.value,
                        null
                    )
                } catch (e: Throwable) {
                    logE("Failed to add friendly obstruction ${entry.value}", e)
                }
            }

            logI("Init Video OM session done.")
            oMAdSession
        } catch (e: Throwable) {
            // Every throwable falls through to null, but only IllegalArgumentException and
            // IllegalStateException are logged; any other failure is swallowed silently.
            if (e is IllegalArgumentException) {
                logE("Failed to init Video OM session.", e)
            }
            if (e is IllegalStateException) {
                logE("Failed to init Video OM session.", e)
            }
            null
        }

    }

    /**
     * Unlike the other builders, this one neither switches to Main nor catches exceptions other
     * than the two it names; those propagate to the caller.
     */
    @VisibleForTesting
    internal fun initAdEvents(
        adSession: AdSession
    ): AdEvents? {
        logI("Init OM ad events.")
        return try {
            AdEvents.createAdEvents(adSession)
        } catch (e: IllegalArgumentException) {
            logE("Failed to create AdEvents object.", e)
            null
        } catch (e: IllegalStateException) {
            logE("Failed to create AdEvents object.", e)
            null
        }
    }

    /**
     * A failure yields null, and the public media event methods then stay no-ops for this
     * controller.
     */
    @Suppress("TooGenericExceptionCaught")
    @VisibleForTesting
    internal suspend fun initMediaAdEvents(
        adSession: AdSession
    ): MediaEvents? = withContext(Dispatchers.Main) {
        logI("Init OM media ad events.")

        try {
            val omMediaEvents = MediaEvents.createMediaEvents(adSession)
            logI("Media event created.")
            omMediaEvents
        } catch (e: Throwable) {
            if (e is IllegalArgumentException) {
                logE("Failed to create MediaEvents object.", e)
            }
            if (e is IllegalStateException) {
                logE("Failed to create MediaEvents object.", e)
            }
            null
        }
    }

    /**
     * Calling finish on a null session does nothing, so calling finish twice is harmless.
     */
    private suspend fun finishAdSession() = withContext(Dispatchers.Main) {
        oMAdSession?.finish()
        log("Finish OM ad session.")
        oMAdSession = null
    }

    @VisibleForTesting
    private suspend fun updateMainAdView(
        adSession: AdSession,
        adView: View?,
        obstructions: Map<View, FriendlyObstructionPurpose>
    ): AdSession {
        return withContext(Dispatchers.Main) {
            logI("Update main ad view.")
            // Clearing first keeps obstructions registered for a previous view from outliving the
            // switch to the new adView.
            adSession.removeAllFriendlyObstructions()
            adSession.registerAdView(adView)

            obstructions.forEach { entry ->
                try {
                    adSession.addFriendlyObstruction(
                        entry.key,
                        entry.value,
                        null
                    )
                } catch (e: Throwable) {
                    logE("Failed to add friendly obstruction.", e)
                }
            }

            adSession
        }
    }

    /**
     * The duration and volume are passed through unchanged to signalStartMediaAdEvent together
     * with this controller.
     */
    private suspend fun startMediaAdEvent(
        mediaEvents: MediaEvents,
        duration: Float,
        volume: Float
    ) {
        withContext(Dispatchers.Main) {
            signalStartMediaAdEvent(mediaEvents, duration, volume, this@OMController)
        }
    }

    private suspend fun firstMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalMediaFirstQuartile(mediaEvents)
        }
    }

    private suspend fun midMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalMediaMidpoint(mediaEvents)
        }
    }

    private suspend fun thirdMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalThirdQuartileMediaAdEvent(mediaEvents, this@OMController)
        }
    }

    private suspend fun completeMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalMediaComplete(mediaEvents)
        }
    }

    private suspend fun pauseMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalMediaPause(mediaEvents)
        }
    }

    private suspend fun resumeMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalMediaResume(mediaEvents)
        }
    }

    private suspend fun volumeMediaAdEvent(mediaEvents: MediaEvents, volume: Float) {
        withContext(Dispatchers.Main) {
            signalVolumeChangeMediaAdEvent(mediaEvents, volume, this@OMController)
        }
    }

    private suspend fun skippedMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalSkippedMediaAdEvent(mediaEvents, this@OMController)
        }
    }

    private suspend fun clickMediaAdEvent(mediaEvents: MediaEvents) {
        withContext(Dispatchers.Main) {
            signalMediaClick(mediaEvents)
        }
    }

    private suspend fun signalAdImpressionEvent(adEvents: AdEvents) {
        withContext(Dispatchers.Main) {
            signalAdImpression(adEvents)
        }
    }

    /**
     * Unlike the event helpers, this is internal and takes the session explicitly, so it can be
     * called before the session is stored in the field.
     */
    internal suspend fun startAdSession(
        adSession: AdSession
    ) {
        withContext(Dispatchers.Main) {
            startOmAdSession(adSession, this@OMController)
        }
    }

    /**
     * A null skipOffset is passed on as is, alongside the AdEvents.
     */
    internal suspend fun signalAdLoadEvent(
        adEvents: AdEvents,
        skipOffset: Float?
    ) {
        withContext(Dispatchers.Main) {
            signalAdLoaded(
                skipOffset,
                adEvents
            )
        }
    }

    /**
     * The three log helpers share the OM tag and a class-name prefix and differ only in log level;
     * logE also forwards an optional throwable.
     */
    private fun log(msg: String) {
        RLog.d(RLog.Tag.OM, "[OMController] $msg")
    }

    internal fun logI(msg: String) {
        RLog.i(RLog.Tag.OM, "[OMController] $msg")
    }

    internal fun logE(msg: String, throwable: Throwable? = null) {
        RLog.e(RLog.Tag.OM, "[OMController] $msg", throwable)
    }

}
