/*
 * Turns an RTB winning bid into a loaded A11Renderer creative and passes renderer events on to the
 * load and render callbacks. loadCreative either loads the bid's markup at once or fetches it from
 * the nUrl, and the fetch result comes back through onCreativeFetchSuccess or
 * onCreativeFetchFailure into loadContent. BANNER and MREC use an embedded renderer shown by
 * getCreativeView, and every other ad type uses a fullscreen renderer shown by renderCreative.
 * Callbacks, context, activity and markup are mutable fields shared by these steps and the inner
 * listeners, so loading has to come before rendering. On each shown event, impressions fire and
 * the markup is recorded per ad type.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import android.app.Activity
import android.view.View
import com.elvelin.felis.base.logger.client
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.adapters.rtb.communication.CreativeFetchCallback
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbFetcher
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.BidType
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.renderer.api.A11Renderer
import com.elvelin.inventory.renderer.api.EmbeddedRenderer
import com.elvelin.inventory.renderer.api.EmbeddedRendererListener
import com.elvelin.inventory.renderer.api.FullscreenRenderer
import com.elvelin.inventory.renderer.api.FullscreenRendererListener
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RenderingFormat
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Implements RtbRenderer and also acts as the CreativeFetchCallback for the nUrl fetch; each
 * instance serves the single ad type it was built with.
 */
class O7InventoryRendererAdapter(
    private val adType: AdTypes,
    private val rtbFetcher: RtbFetcher,
    private val taskExecutorService: TaskExecutorService,
    private val impressionTracking: ImpressionTracking
) : RtbRenderer, CreativeFetchCallback {
    /**
     * Only one of the two renderers is ever set, chosen by adType.isInline; it is created on the
     * first loadContent and kept until cleanUp.
     */
    private var embeddedRenderer: EmbeddedRenderer? = null
    private var fullScreenRenderer: FullscreenRenderer? = null
    /**
     * Replaced on every loadCreative and loadContent call, and read by the listeners' load events
     * and by the fetch callbacks.
     */
    private var rtbCreativeLoadCallback: RtbCreativeLoadCallback? = null
    /**
     * Set by renderCreative or getCreativeView; show events that arrive while it is null are
     * dropped.
     */
    private var rtbCreativeRenderCallback: RtbCreativeRenderCallback? = null
    /**
     * Weak, so a pending fetch does not keep the activity reachable; if the activity is collected
     * before the fetch returns, the load fails.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference(null)
    /**
     * Markup last passed to loadContent, which is added to RtbRuntimeConfig.rtbCreativeStorage
     * once it is shown.
     */
    private var creative: String? = null

    /**
     * Read by loadContent, the listeners and onCreativeFetchSuccess; within this class only
     * loadCreative assigns it.
     */
    var rtbContext: RtbContext? = null

    override fun loadCreative(
        rtbContext: RtbContext,
        activity: Activity,
        callback: RtbCreativeLoadCallback
    ) {
        logger().debug("loadCreative() - Entry")
        // Stored before branching so that the nUrl path can still reach the activity later in
        // onCreativeFetchSuccess.
        activityWeakReference = WeakReference(activity)
        this.rtbCreativeLoadCallback = callback
        this.rtbContext = rtbContext
        val bid = rtbContext.seatBid?.winningBid
        // With adm present, adCreative is loaded directly, or an empty string if it is null;
        // otherwise an nUrl starts an async fetch; with neither, the load fails at once.
        if (bid?.adm != null) {
            loadContent(
                content = bid.adCreative.orEmpty(),
                settings = rtbContext.bidder?.interstitialRenderingControlMap,
                bidType = rtbContext.seatBid?.bidType,
                activity = activity,
                rtbCreativeLoadCallback = callback,
                isOmRequired = rtbContext.isOmRequired
            )
            return
        } else if (bid?.nUrl != null) {
            // Passes this object as the fetch callback, so the result arrives in
            // onCreativeFetchSuccess or onCreativeFetchFailure.
            rtbFetcher.fetchCreative(bid.nUrl, this, taskExecutorService)
            return
        } else {
            callback.onCreativeLoadFailure(
                AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                "Bid cant be null."
            )
        }
        logger().debug("loadCreative() - Exit")
    }

    /**
     * Fullscreen path; does nothing when no fullscreen renderer was loaded, as for BANNER or MREC.
     */
    override fun renderCreative(callback: RtbCreativeRenderCallback) {
        logger().debug("renderCreative - interstitial")
        this.rtbCreativeRenderCallback = callback
        fullScreenRenderer?.show()
    }

    /**
     * Banner path; returns what the embedded renderer's show() yields, or null when none was
     * loaded.
     */
    override fun getCreativeView(rtbCreativeRenderCallback: RtbCreativeRenderCallback) =
        run {
            logger().debug("getCreativeView - banner")
            this.rtbCreativeRenderCallback = rtbCreativeRenderCallback
            embeddedRenderer?.show()
        }

    /**
     * Later renderer events reach no callback; rtbContext, creative and the activity reference are
     * kept as they are.
     */
    override fun cleanUp() {
        embeddedRenderer?.dispose()
        embeddedRenderer = null
        fullScreenRenderer?.dispose()
        fullScreenRenderer = null
        rtbCreativeLoadCallback = null
        rtbCreativeRenderCallback = null
    }

    /**
     * Shared by the direct and fetched paths; it replaces the load callback and creative, then
     * loads the markup into the renderer that matches adType.
     */
    fun loadContent(
        content: String,
        settings: Map<String, Any>?,
        bidType: BidType?,
        activity: Activity,
        rtbCreativeLoadCallback: RtbCreativeLoadCallback?,
        isOmRequired: Boolean
    ) {
        activityWeakReference = WeakReference(activity)
        this.rtbCreativeLoadCallback = rtbCreativeLoadCallback
        this.creative = content
        // A null bid type is logged and reported to the load callback as a failure.
        if (bidType == null) {
            Timber.client("renderer-adapter").e("Bid type is null!")
            rtbCreativeLoadCallback?.onCreativeLoadFailure(
                AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                "Bid type is null."
            )
            return
        }
        // The safe area is ignored when the settings ask for it or for the own publisher
        val rendererSettings = getAdapterRendererSettings(settings)
            .let {
                // Example: settings without the flag but publisherName "elvelin" still yield
                // isIgnoreSafeArea = true.
                it.copy(
                    isIgnoreSafeArea = it.isIgnoreSafeArea == true ||
                            rtbContext?.publisherName.orEmpty() == "elvelin"
                )
            }
        // BANNER and MREC go to the embedded renderer, and all other ad types go to fullscreen.
        if (adType.isInline) {
            embeddedRenderer?.dispose()
            (embeddedRenderer ?: A11Renderer.createEmbeddedRenderer().apply {
                embeddedRenderer = this
            })
                .load(
                    content,
                    activity,
                    EmbeddedAdapterListener(),
                    rendererSettings.toEmbeddedRendererSettings(
                        bidType.renderFormat,
                        isOmRequired
                    )
                )
        } else {
            // Fullscreen settings also carry whether the ad type is REWARDED and the bidder map's
            // "orientation" value, which is passed as null unless it is an Int.
            fullScreenRenderer?.dispose()
            (fullScreenRenderer ?: A11Renderer.createFullscreenRenderer().apply {
                fullScreenRenderer = this
            })
                .load(
                    content, activity, FullscreenAdapterListener(),
                    rendererSettings.toFullScreenRendererSettings(
                        bidType.renderFormat,
                        adType == AdTypes.REWARDED,
                        isOmRequired,
                        (rtbContext?.bidder?.interstitialRenderingControlMap?.get("orientation") as? Int)
                    )
                )
        }
    }

    /**
     * Sends load results to the load callback and show and interaction events to the render
     * callback.
     */
    private inner class FullscreenAdapterListener : FullscreenRendererListener {
        override fun onLoaded() {
            logger().debug("onLoaded")
            rtbCreativeLoadCallback?.onCreativeLoadSuccess()
        }

        override fun onLoadFailed(error: RendererError) {
            logger().debug("onLoadFailed = $error")
            // The renderer's message is passed as is and may be null.
            rtbCreativeLoadCallback?.onCreativeLoadFailure(AdAdapterLoadErrors.OTHER, error.message)
        }

        /**
         * Reports render success and then fires impressions; the markup is added under adType only
         * when rtbCreativeStorage is already non-null.
         */
        override fun onShown() {
            logger().debug("onShown")
            rtbCreativeRenderCallback?.onCreativeRenderSuccess()
            rtbContext?.let {
                impressionTracking.triggerImpressions(it)
            }
            creative?.also {
                RtbRuntimeConfig.rtbCreativeStorage = RtbRuntimeConfig.rtbCreativeStorage?.plus(adType to it)
            }
        }

        override fun onShowFailed(error: RendererError) {
            logger().debug("onShowFailed = $error")
            // The render callback needs a non-null message, so a null renderer message becomes an
            // empty string.
            rtbCreativeRenderCallback?.onCreativeRenderFailure(
                AdAdapterShowErrors.OTHER, error.message.orEmpty()
            )
        }

        override fun onClicked() {
            logger().debug("onClicked")
            rtbCreativeRenderCallback?.onCreativeRenderClicked()
        }

        override fun onCompleted() {
            logger().debug("onCompleted")
            rtbCreativeRenderCallback?.onCreativeRenderCompleted()
        }

        override fun onClosed() {
            logger().debug("onClosed")
            rtbCreativeRenderCallback?.onCreativeRenderClosed()
        }
    }

    /**
     * Loads and shows the same way as the fullscreen listener, but forwards collapse and expand in
     * place of completion and close.
     */
    private inner class EmbeddedAdapterListener : EmbeddedRendererListener {
        override fun onLoaded() {
            logger().debug("onLoaded")
            rtbCreativeLoadCallback?.onCreativeLoadSuccess()
        }

        override fun onLoadFailed(error: RendererError) {
            logger().debug("onLoadFailed = $error")
            rtbCreativeLoadCallback?.onCreativeLoadFailure(AdAdapterLoadErrors.OTHER, error.message)
        }

        override fun onShown() {
            logger().debug("onShown")
            rtbCreativeRenderCallback?.onCreativeRenderSuccess()
            rtbContext?.let {
                impressionTracking.triggerImpressions(it)
            }
            creative?.also {
                RtbRuntimeConfig.rtbCreativeStorage = RtbRuntimeConfig.rtbCreativeStorage?.plus(adType to it)
            }
        }

        override fun onShowFailed(error: RendererError) {
            logger().debug("onShowFailed = $error")
            rtbCreativeRenderCallback?.onCreativeRenderFailure(
                AdAdapterShowErrors.OTHER, error.message.orEmpty())
        }

        override fun onClicked() {
            logger().debug("onClicked")
            rtbCreativeRenderCallback?.onCreativeRenderClicked()
        }

        /**
         * These reach render callback hooks that do nothing unless overridden.
         */
        override fun onCollapsed() {
            logger().debug("onCollapsed")
            rtbCreativeRenderCallback?.onCreativeRenderCollapsed()
        }

        override fun onExpanded() {
            logger().debug("onExpanded")
            rtbCreativeRenderCallback?.onCreativeRenderExpanded()
        }
    }

    /**
     * Continues an nUrl load with the fetched markup; a missing bid type falls back to MRAID, and
     * a missing rtbContext makes OM required.
     */
    override fun onCreativeFetchSuccess(content: String) {
        logger().debug("onCreativeContentFetchSuccess")
        activityWeakReference.get()?.let {
            loadContent(
                content,
                rtbContext?.bidder?.interstitialRenderingControlMap,
                rtbContext?.seatBid?.bidType ?: BidType.MRAID,
                it,
                rtbCreativeLoadCallback,
                rtbContext?.isOmRequired ?: true,
            )
        } ?: run {
            // The activity was collected or never set, so the load fails with OTHER and no
            // message.
            logger().debug("onLoadFailed = Activity is null.")
            rtbCreativeLoadCallback?.onCreativeLoadFailure(AdAdapterLoadErrors.OTHER, null)
        }
    }

    /**
     * Fetch failures are reported as network errors that carry the fetcher's message.
     */
    override fun onCreativeFetchFailure(error: String) {
        logger().debug("onCreativeContentFetchFailure")
        rtbCreativeLoadCallback?.onCreativeLoadFailure(
            AdAdapterLoadErrors.SDK_NETWORK_ERROR,
            error
        )
    }

    private val AdTypes.isInline : Boolean
        get() = setOf(AdTypes.BANNER, AdTypes.MREC).contains(this)

    /**
     * Maps VAST and MRAID one to one onto the renderer's formats.
     */
    private val BidType.renderFormat : RenderingFormat
        get() = when(this) {
            BidType.VAST -> RenderingFormat.VAST
            BidType.MRAID -> RenderingFormat.MRAID
        }

    /**
     * Parses the bidder's rendering-control map into AdapterRendererSettings, with a default
     * instance given as the fallback value.
     */
    private fun getAdapterRendererSettings(settings: Map<String, Any>?) =
        Json.parser.fromJsonValueOrDefault(
            AdapterRendererSettings::class.java, settings, AdapterRendererSettings()
        )
}
