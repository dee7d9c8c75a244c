package com.elvelin.inventory.navidad.ads.banners.core

import android.app.Activity
import android.content.Context
import android.view.View
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayController
import com.elvelin.inventory.navidad.ads.util.BestLoadedAdRelay
import com.elvelin.inventory.navidad.ads.util.toApiLoadFailReason
import com.elvelin.inventory.navidad.ads.util.toApiShowFailReason
import com.elvelin.inventory.navidad.ads.util.toLoadError
import com.elvelin.inventory.navidad.ads.util.toShowError
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener
import com.elvelin.inventory.navidad.core.yieldoptimizer.getFloorPrice
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.BannerAdSize
import com.elvelin.sirius.api.BannerAnchor
import com.elvelin.sirius.api.BestLoadedAdListener
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * State holder for a banner ad unit.
 *
 * - On [load] -> delegates to [BannerAdSelectorController] for ad selection
 * - On [show] -> displays the ad in the host view via [BannerAdDisplayController]
 *
 * @param selectorController Handles ad selection
 * @param displayController Manages ad display
 */
internal class BannerAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: BannerAdSelectorController,
    private val displayController: BannerAdDisplayController,
    appContext: Context,
    private val appScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService,
) : AdType.Banner {

    private companion object {
        // Width changes smaller than this are ignored rather than treated as a resize.
        private const val RESIZE_THRESHOLD_PX = 64

        // Max wait for the adView to get its first width before loading an
        // adaptive banner anyway (see startSelectionWhenSized).
        private const val DEFERRED_LOAD_TIMEOUT_MS = 500L

        // Value of lastResolvedWidthPx before any load.
        private const val NOT_LOADED = -1
    }

    /**
     * Banner size. Setting it re-applies the size to the host view.
     *
     * Defaults to [BannerAdSize.Standard]. Adaptive sizes without an explicit width
     * resolve to the live view width on the actual load.
     */
    override var adSize: BannerAdSize = BannerAdSize.Standard
        set(value) {
            // The field is assigned before it is applied, so hostView sees the new value. Changing
            // adSize does not reload; the live-width tracking reads it on the next layout.
            field = value
            hostView.applyAdSize(value.toA11Size())
        }

    override var anchor: BannerAnchor = BannerAnchor.NONE
        set(value) {
            // Applied straight to the host view; the selector is not involved.
            field = value
            hostView.safeAreaAnchor = value
        }

    override var customParameters: Map<String, Any>? = null

    override var listener: BannerAdListener? = null

    private var pendingLayoutLoadListener: View.OnLayoutChangeListener? = null

    private val bestLoadedAdRelay = BestLoadedAdRelay(appScope, mainDispatcher, selectorController)

    /**
     * Last width (px) the current ad was loaded for: [NOT_LOADED] before any load,
     * `0` when it loaded with the no-view fallback width, else the measured width.
     */
    private var lastResolvedWidthPx: Int = NOT_LOADED

    /** Host view the banner is rendered into. */
    private val hostView = A11ModalHostView(appContext).apply { applyAdSize(adSize.toA11Size()) }

    override val adView: View = hostView

    init {
        // The selector controller must also implement AdShowLifecycleListener. If it does not,
        // this cast throws during construction.
        displayController.adShowLifecycleListener = selectorController as AdShowLifecycleListener
        selectorController.autoLoadListener = { shouldLoad ->
            displayController.autoLoad = shouldLoad
        }
        // This listener stays for the lifetime of the unit. It is separate from the one-shot
        // listener that startSelectionWhenSized uses for deferred loads.
        hostView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> onHostViewLaidOut() }
    }

    override var bestLoadedAdListener: BestLoadedAdListener?
        get() = bestLoadedAdRelay.listener
        set(value) { bestLoadedAdRelay.listener = value }

    override val bestLoadedAd: AdInfo?
        get() = bestLoadedAdRelay.current

    /**
     * Follows the host view's width for adaptive sizes without a publisher width; width
     * changes smaller than [RESIZE_THRESHOLD_PX] are ignored.
     */
    private fun onHostViewLaidOut() {
        // Only width-following adaptive sizes track the host view's width; Standard
        // and explicit-width adaptive sizes ignore measurement entirely.
        if (!isAdaptiveWithoutPublisherWidth(adSize)) return
        val usableWidthPx = usableViewWidthPx()
        // Not measured yet, or padding takes up the whole width; there is no usable width to
        // follow.
        if (usableWidthPx <= 0) return
        val last = lastResolvedWidthPx
        // Before the first load there is nothing to resize, and startSelectionNow records the
        // width itself.
        if (last == NOT_LOADED) return // host attached before load() - let load() size it

        // A fallback-width load only updates the selection size. The current ad is not completed,
        // because it was never sized to a real width.
        if (last == 0) {
            // Initial load used the no-view fallback width - re-select once measured.
            log("adView measured ${usableWidthPx}px after a fallback-width load - updating selection size")
            lastResolvedWidthPx = usableWidthPx
            selectorController.setAdSize(adSize.toA11Size(resolveWidthDp()))
            return
        }

        // Small jitter is ignored. With last = 1080, a new width of 1120 (difference 40) is
        // skipped, while 1000 (difference 80) counts as a resize.
        if (abs(usableWidthPx - last) < RESIZE_THRESHOLD_PX) return

        log("adView width changed ${lastResolvedWidthPx}px -> ${usableWidthPx}px - completing current ad")
        lastResolvedWidthPx = usableWidthPx
        // The new size is set before the current ad is completed, so the next selection already
        // uses the new width.
        selectorController.setAdSize(adSize.toA11Size(resolveWidthDp()))
        displayController.completeCurrentAd()
    }

    /** Horizontal usable width in px: host width minus its horizontal padding. */
    private fun usableViewWidthPx(): Int =
        hostView.width - hostView.paddingLeft - hostView.paddingRight

    /**
     * Resolves the live view width in dp: `null` if the view is not sized yet,
     * otherwise the usable width converted with the display density.
     */
    private fun resolveWidthDp(): Int? {
        val widthPx = usableViewWidthPx()
        if (widthPx <= 0) return null
        val density = hostView.resources.displayMetrics.density
        // Truncates to whole dp. For example, 1080px at density 2.75 gives 392.7, which becomes
        // 392dp.
        return (widthPx / density).toInt()
    }

    /**
     * Whether [size] is an adaptive size without a publisher-set width, so its width
     * follows the host view.
     */
    private fun isAdaptiveWithoutPublisherWidth(size: BannerAdSize) = when (size) {
        is BannerAdSize.AnchoredAdaptive -> size.widthDp == null
        is BannerAdSize.InlineAdaptive -> size.widthDp == null
        BannerAdSize.Standard -> false
    }

    private val o7LoadCallback = object : O7AdsLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-loaded", adUnit, adInfo, includeAdInfo = true, selectionId = params.selectionId, cacherId = params.cacherId))
            // Telemetry is emitted before the listener is notified. The listener call itself is
            // posted to the main dispatcher.
            log("onBannerAdLoaded adInfo=$adInfo")
            notifyListener { it.onBannerAdLoaded(adInfo) }
        }

        override fun onAdLoadFailed(error: SiriusError) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-load-failed", adUnit, failReason = error.toApiLoadFailReason()))
            val loadError = error.toLoadError()
            log("onBannerAdLoadFailed error=$loadError")
            notifyListener { it.onBannerAdLoadFailed(loadError) }
        }
    }

    private val o7ShowCallback = object : O7AdsShowCallback {
        override fun onAdWillShow(adInfo: AdInfo) {
            logInternalV("onAdWillShow adInfo=$adInfo")
        }

        override fun onAdShown(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-shown-callback", adUnit, adInfo, includeAdInfo = true, selectionId = params.selectionId, cacherId = params.cacherId))
            log("onBannerAdShown adInfo=$adInfo")
            notifyListener { it.onBannerAdShown(adInfo) }
        }

        override fun onAdShowFailed(adInfo: AdInfo?, error: SiriusError, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-show-failed", adUnit, adInfo, failReason = error.toApiShowFailReason(), includeAdInfo = true, selectionId = params.selectionId, cacherId = params.cacherId))
            val showError = error.toShowError()
            log("onBannerAdShowFailed adInfo=$adInfo error=$showError")
            notifyListener { it.onBannerAdShowFailed(adInfo, showError) }
        }

        override fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams) {
            logInternalV("[internal] onAdDismissed adInfo=$adInfo")
        }

        override fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-clicked", adUnit, adInfo, selectionId = params.selectionId, cacherId = params.cacherId))
            log("onAdClicked adInfo=$adInfo")
            notifyListener { it.onBannerAdClicked(adInfo) }
        }

        override fun onOfflineAdClicked(adUnits: AdUnits) {
            logInternalV("onOfflineAdClicked)")
        }

        override fun onAdExpanded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-expanded", adUnit, adInfo, selectionId = params.selectionId, cacherId = params.cacherId))
        }

        override fun onAdCollapsed(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-collapsed", adUnit, adInfo, selectionId = params.selectionId, cacherId = params.cacherId))
        }

        override fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams) {
            // Revenue events without an impression value are dropped: they produce no telemetry
            // and no listener callback.
            if (adInfo.adImpressionValue == null) { logW("onBannerAdRevenue adImpressionValue is null!"); return }
            lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-revenue", adUnit, adInfo, includeAdInfo = true, selectionId = params.selectionId, cacherId = params.cacherId))
            log("onBannerAdRevenue adInfo=$adInfo")
            notifyListener { it.onBannerAdRevenue(adInfo) }
        }
    }

    private fun notifyListener(notify: (BannerAdListener) -> Unit) {
        // The listener is read when the coroutine runs on the main dispatcher, not when the event
        // arrives. If the listener is replaced or cleared in between, the new value gets the event
        // or nothing does.
        appScope.launch(mainDispatcher) {
            listener?.let(notify)
        }
    }

    /**
     * Sets the activity and parameters on the selector before sizing, so a deferred selection
     * still uses them.
     */
    override fun load(activity: Activity) {
        // The floor price is taken from customParameters as they are at the time of this call.
        lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-load", adUnit, externalFloorPrice = customParameters.getFloorPrice()?.toDouble()))
        log("load()")
        selectorController.setActivity(activity)
        // toMap() takes a snapshot, so later changes to customParameters do not reach a selection
        // that has already started.
        selectorController.setCustomParameters(customParameters?.toMap())
        startSelectionWhenSized(activity)
    }

    /**
     * Starts selection immediately unless an adaptive size has no publisher-set
     * width and the attached adView is not measured yet. In that case selection
     * waits for the first layout pass, or at most [DEFERRED_LOAD_TIMEOUT_MS], after
     * which it loads with the fallback width.
     */
    private fun startSelectionWhenSized(activity: Activity) {
        // Drop any layout listener left by an earlier deferred load(). Otherwise a repeated load()
        // could start selection once per call.
        pendingLayoutLoadListener?.let {
            hostView.removeOnLayoutChangeListener(it)
            pendingLayoutLoadListener = null
        }

        // Load at once for Standard or explicit-width sizes, for a detached view (it may never be
        // laid out), or when the view already has a width. Only an attached, unmeasured,
        // width-following adaptive banner waits.
        if (!isAdaptiveWithoutPublisherWidth(adSize) || !hostView.isAttachedToWindow || usableViewWidthPx() > 0) {
            startSelectionNow(activity)
            return
        }

        log("load() deferred until adView is measured")
        val layoutListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                hostView.removeOnLayoutChangeListener(this)
                // Each layout listener removes itself on its first call. If a newer load() has
                // replaced pendingLayoutLoadListener, this stale listener returns without starting
                // selection, so only the latest load() ever runs.
                if (pendingLayoutLoadListener !== this) return // superseded by a newer load
                pendingLayoutLoadListener = null
                startSelectionNow(activity)
            }
        }
        pendingLayoutLoadListener = layoutListener
        hostView.addOnLayoutChangeListener(layoutListener)
        // If no layout arrives in time, load with the fallback width.
        hostView.postDelayed({
            // The timeout runs only if its own listener is still pending. A layout pass that
            // already started selection, or a newer load(), clears or replaces
            // pendingLayoutLoadListener, so this fallback cannot start a second selection.
            if (pendingLayoutLoadListener !== layoutListener) return@postDelayed
            hostView.removeOnLayoutChangeListener(layoutListener)
            pendingLayoutLoadListener = null
            log("adView never got laid out - loading with fallback width")
            startSelectionNow(activity)
        }, DEFERRED_LOAD_TIMEOUT_MS)
    }

    private fun startSelectionNow(activity: Activity) {
        // A width of zero or less is stored as 0, which marks a load made with the fallback width.
        // onHostViewLaidOut then re-selects once when a real width arrives. NOT_LOADED (-1) can
        // never be stored here.
        lastResolvedWidthPx = usableViewWidthPx().coerceAtLeast(0)
        // Any publisher widthDp takes precedence. The resolved width fills in only when widthDp is
        // null, and stays null if the view is unsized.
        selectorController.setAdSize(adSize.toA11Size(resolveWidthDp()))
        // Launched without mainDispatcher, so selection starts on appScope's own dispatcher.
        appScope.launch {
            // Selection waits until the app is in the started state.
            selectorController.startSelectionWhenAppInStartedState(activity, o7LoadCallback)
        }
    }

    /**
     * Refreshes the selector's activity before display, because the show may happen in a different
     * activity than the load.
     */
    override fun show(activity: Activity) {
        log("show()")
        selectorController.setActivity(activity)
        // Always renders into this unit's own hostView with o7ShowCallback, so show events reach
        // listener.
        displayController.show(hostView, activity, o7ShowCallback)
    }

    @Deprecated("Used only in tests.")
    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        // Unlike load(activity), this calls the selector directly, with no parameters and no width
        // deferral.
        lifecycleTelemetry.emit(apiLifecycleEvent("api-ad-load", adUnit, externalFloorPrice = customParameters.getFloorPrice()?.toDouble()))
        log("[internal] load()")
        selectorController.setActivity(activity)
        selectorController.startSelectionWhenAppInStartedState(activity, o7AdsLoadCallback)
    }

    @Deprecated("Used only in tests.")
    override fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        log("[internal] show()")
        selectorController.setActivity(activity)
        displayController.show(hostView, activity, o7AdsShowCallback)
    }

    @Deprecated("Used only in tests.")
    override suspend fun preloadBanners(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        // Starts selection without waiting for the started state.
        selectorController.startSelection(activity, o7AdsLoadCallback)
    }

    @Deprecated("Used only in tests.")
    override fun hide() {
        displayController.hide()
    }

    private fun log(log: String) {
        Timber.client("api").d("[BannerApi] $adUnit $log")
    }

    private fun logW(log: String) {
        Timber.client("api").w("[BannerApi] $adUnit $log")
    }

    private fun logInternalV(log: String) {
        Timber.internal("api").v("[BannerApi] $adUnit $log")
    }

    /**
     * Standard ignores resolvedWidthDp. Adaptive sizes keep a publisher widthDp and otherwise use
     * the resolved width, which may be null.
     */
    private fun BannerAdSize.toA11Size(resolvedWidthDp: Int? = null): A11BannerAdSize =
        when (this) {
            is BannerAdSize.AnchoredAdaptive ->
                A11BannerAdSize.AnchoredAdaptive(widthDp = widthDp ?: resolvedWidthDp)
            is BannerAdSize.InlineAdaptive ->
                A11BannerAdSize.InlineAdaptive(
                    widthDp = widthDp ?: resolvedWidthDp,
                    maxHeightDp = maxHeightDp,
                )
            BannerAdSize.Standard -> A11BannerAdSize.Standard
        }
}
