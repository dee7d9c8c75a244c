/*
 * Wraps the AppLovin MAX SDK to initialize it and to create and start loading banner, interstitial
 * and rewarded ads with request-specific parameters. initializeMediation runs one initialization
 * at a time behind a mutex and waits up to 30 seconds for the SDK's completion callback. Each SDK
 * key that completed is remembered, so a repeat call for that key returns success at once. Each
 * load function builds the ad object and attaches the listener. It then copies RTB third-party
 * response entries and the publisher's "applovin" custom parameters as local extra parameters,
 * optionally sets an adjusted score, and starts the load. Interstitial and rewarded zones loaded
 * with caching off build up a shared set that is written into SDK-wide settings. Rewarded loads
 * wait on a per-zone deferred, which a wrapping listener creates when an ad is displayed and
 * completes when it is hidden or fails to display.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.elvelin.felis.base.logger.client
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinInit
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.adapters.applovin.tool.AppLovinMaxDebugValues
import com.elvelin.inventory.navidad.core.events.types.AdInfoEventData
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.logging.logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal object ApplovinMediationProxy {
    /**
     * Filled only by the SDK completion callback in initializeSdk and read under initMutex to
     * decide whether initialization can be skipped.
     */
    private val initializedSdkKeys = HashSet<String>()
    /**
     * Holds the zone IDs of interstitial and rewarded placements with caching off. It is guarded
     * by synchronizing on the set itself, and the shown code only ever adds to it.
     */
    private val existingZoneIds = mutableSetOf<String>()
    private val initMutex = Mutex()
    private val INIT_TIMEOUT = 30.toDuration(DurationUnit.SECONDS)
    /**
     * Keyed by rewarded zone ID. An entry exists only between onAdDisplayed and onAdHidden or
     * onAdDisplayFailed for that zone, and loadRewarded awaits it.
     */
    private val zoneShowDeferreds = ConcurrentHashMap<String, CompletableDeferred<Unit>>()

    const val MULTIPLY_TO_ECPM = 1000

    /** Passed to the banner configuration when no adaptive width or height is given. */
    private const val ADAPTIVE_SIZE_UNSET = -1

    /**
     * Initializes the Applovin max mediation.
     *
     * Returns [ApplovinData.Error] if the sdk initialization times out.
     */
    suspend fun initializeMediation(
        data: ApplovinData.Init,
    ): ApplovinData =
        initMutex.withLock {
            // These settings are applied on every call, before the already-initialized check, so
            // the debug toggles are updated even when initialization is skipped.
            AppLovinSdk.getInstance(data.context)
                .settings
                .setVerboseLogging(data.isDevMode || AppLovinMaxDebugValues.verboseLogging)
            AppLovinSdk.getInstance(data.context)
                .settings
                .setCreativeDebuggerEnabled(AppLovinMaxDebugValues.creativeDebuggerEnabled)

            if (initializedSdkKeys.contains(data.sdkKey)) {
                logger().debug("ApplovinMediation: Skipping Applovin max sdk initialization - already initialized")
                return@withLock ApplovinData.Success
            }

            logger().debug(
                "ApplovinMediation: Initializing Applovin max sdk " +
                    "with sdkKey: ${data.sdkKey}",
            )

            // On timeout the suspendCancellableCoroutine is cancelled and null is returned. A late
            // SDK callback still records the key, but its isActive check keeps it from resuming
            // the cancelled continuation.
            val result = withTimeoutOrNull(INIT_TIMEOUT) {
                initializeSdk(data)
            }
            if (result == null) {
                // The message includes the formatted timeout duration.
                val error = ApplovinData.Error("Applovin max sdk init timed out after $INIT_TIMEOUT")
                logger().error("ApplovinMediation: ${error.message}")
                return@withLock error
            }
            return@withLock result
        }

    /**
     * Turns the callback-based SDK initialize into a suspend call. It resumes only from the
     * completion callback, so the caller's timeout is its only failure path.
     */
    private suspend fun initializeSdk(data: ApplovinData.Init): ApplovinData =
        suspendCancellableCoroutine { continuation ->
            val sdk = AppLovinSdk.getInstance(data.context)
            val initConfigBuilder = AppLovinSdkInitializationConfiguration.builder(data.sdkKey)
                .setMediationProvider("max")
            // When test ads are requested, either by the init data or by the debug values, the
            // device's advertising ID is passed as a test device ID if it can be read. A failed
            // lookup leaves the list empty.
            val b2bIDs = if (data.testAds || AppLovinMaxDebugValues.testAds) {
                val gaidResult = ApplovinInit.logGaid(data.context)
                gaidResult
                    .onSuccess { advertisingId ->
                        Timber.client("applovin").d("Got GAID: $advertisingId")
                    }
                    .onFailure { e ->
                        Timber.client("applovin").d(e, "Could not get GAID")
                    }
                listOfNotNull(gaidResult.getOrNull())
            } else {
                emptyList()
            }
            initConfigBuilder.setTestDeviceAdvertisingIds(b2bIDs)

            sdk.initialize(
                initConfigBuilder.build(),
            ) {
                // The key is recorded even when the caller has already timed out, so the next call
                // for this key skips initialization.
                initializedSdkKeys.add(data.sdkKey)
                logger().debug("ApplovinMediation: Applovin max sdk initialization complete.")
                if (continuation.isActive) {
                    continuation.resume(ApplovinData.Success)
                }
            }
        }

    /**
     * Creates and starts loading a [MaxAdView]. It uses revenueListener.
     */
    fun loadBanner(
        activity: Activity,
        requestContext: RequestContext?,
        placement: ApplovinPlacementData,
        bannerSize: A11BannerAdSize,
        listener: MaxAdViewAdListener,
        revenue: (MaxAd) -> Unit,
    ): MaxAdView {
        val zoneId = placement.zoneId
        // Each size variant maps to a MaxAdViewConfiguration. A missing adaptive width or inline
        // maximum height is passed as ADAPTIVE_SIZE_UNSET.
        val adView =
            when (bannerSize) {
                is A11BannerAdSize.AnchoredAdaptive -> MaxAdView(
                    zoneId,
                    MaxAdViewConfiguration.builder()
                        .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                        .setAdaptiveWidth(bannerSize.widthDp ?: ADAPTIVE_SIZE_UNSET)
                        .build(),
                )

                is A11BannerAdSize.InlineAdaptive -> MaxAdView(
                    zoneId,
                    MaxAdViewConfiguration
                        .builder()
                        .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.INLINE)
                        .setAdaptiveWidth(bannerSize.widthDp ?: ADAPTIVE_SIZE_UNSET)
                        .setInlineMaximumHeight(bannerSize.maxHeightDp ?: ADAPTIVE_SIZE_UNSET)
                        .build(),
                )

                A11BannerAdSize.Standard -> MaxAdView(
                    zoneId,
                    MaxAdViewConfiguration.builder()
                        .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.NONE)
                        .build(),
                )
            }

        // This is the layout width in dp. It is null for adaptive sizes without a width, which
        // becomes MATCH_PARENT below, and a fixed 320 for Standard.
        val dpWidth: Int? =
            when (bannerSize) {
                is A11BannerAdSize.AnchoredAdaptive -> bannerSize.widthDp
                is A11BannerAdSize.InlineAdaptive -> bannerSize.widthDp
                A11BannerAdSize.Standard -> 320
            }

        // Standard is a fixed 50 dp, and adaptive sizes ask the SDK for the height at the given
        // width. For inline, a reported height of 90 with maxHeightDp 60 gives 60, and a null
        // maxHeightDp leaves the height uncapped.
        val dpHeight =
            when (bannerSize) {
                A11BannerAdSize.Standard -> 50
                is A11BannerAdSize.AnchoredAdaptive -> adaptiveBannerHeightDp(activity, bannerSize.widthDp)
                is A11BannerAdSize.InlineAdaptive ->
                    adaptiveBannerHeightDp(activity, bannerSize.widthDp)
                        .coerceAtMost(bannerSize.maxHeightDp ?: Int.MAX_VALUE)
            }

        val widthPixels =
            if (dpWidth != null) {
                AppLovinSdkUtils.dpToPx(activity, dpWidth)
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
        val heightPixels = AppLovinSdkUtils.dpToPx(activity, dpHeight)
        // Both sizes are converted to pixels for the activity's screen density, except
        // MATCH_PARENT, which is passed through as the width.
        val layoutParams = FrameLayout.LayoutParams(widthPixels, heightPixels)

        adView.layoutParams = layoutParams
        adView.setListener(listener)
        // The revenue callback is wrapped in a lambda so the caller's function receives each MaxAd
        // the view reports.
        adView.setRevenueListener { revenue(it) }

        if (!placement.caching) {
            adView.setExtraParameter("disable_precache", "true")
        }
        if (!placement.isAutoRetryEnabled) {
            adView.setExtraParameter("disable_auto_retries", "true")
        }
        // This parameter is set on every banner, whatever the placement flags are.
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")

        // RTB entries are set before the publisher parameters, so a publisher parameter with the
        // same key is applied after the RTB value.
        requestContext?.rtbContext?.thirdPartyAdResponse?.forEach { entry ->
            logger().debug(
                "ApplovinMediation: Banner additional data: " +
                    "${entry.key} is ${entry.value}",
            )
            adView.setLocalExtraParameter(entry.key, entry.value)
        }

        applyPublisherApplovinParameters(requestContext, "Banner") { key, value ->
            adView.setLocalExtraParameter(key, value)
        }

        // The tail mediation score, scaled by the adjustment factor (default 1.0), is used first;
        // otherwise the block floor price. For example, a score of 2.0 with a factor of 0.8 is
        // sent as "1.6", and when both are null no parameter is set.
        val adjustedScore =
            requestContext?.nonZeroTailMediationScore?.let {
                it * (requestContext.tailMediationAdjustmentFactor ?: 1.0)
            } ?: requestContext?.blockFloorPrice

        adjustedScore?.let {
            logger().debug("ApplovinMediation: Adjusted score: $it")
            adView.setExtraParameter("jC7Fp", it.toString())
        }

        // Auto refresh is stopped before the first load, so the view does not refresh on its own
        // after loading.
        adView.stopAutoRefresh()
        adView.loadAd()

        return adView
    }

    /**
     * Falls back from the width-specific adaptive size to the activity-wide adaptive size and then
     * to the fixed banner size. Only the height of the result is used.
     */
    private fun adaptiveBannerHeightDp(
        activity: Activity,
        widthDp: Int?,
    ): Int =
        (
            widthDp?.let { MaxAdFormat.BANNER.getAdaptiveSize(it, activity) }
                ?: MaxAdFormat.BANNER.getAdaptiveSize(activity)
                ?: MaxAdFormat.BANNER.size
            ).height

    /**
     * Creates and starts loading a [MaxInterstitialAd].
     */
    fun loadInterstitial(
        activity: Activity,
        requestContext: RequestContext?,
        placement: ApplovinPlacementData,
        listener: MaxAdListener,
    ): MaxInterstitialAd {
        // Only zones with caching off are recorded. The SDK-wide list written below
        // therefore covers all such zones loaded so far, not just this one.
        synchronized(existingZoneIds) {
            if (!placement.caching) existingZoneIds.add(placement.zoneId)
        }
        // The SDK-wide parameter is rewritten with the full zone list each time. A zone with
        // caching off causes earlier zones with caching off to be listed too.
        if (!placement.caching) {
            val applovinSdk = AppLovinSdk.getInstance(activity.applicationContext)
            addZoneIdsToSettings(applovinSdk)
        }

        // A new interstitial object is created on every call, whereas the rewarded path obtains
        // its object through MaxRewardedAd.getInstance.
        val interstitial = MaxInterstitialAd(placement.zoneId)
        interstitial.setListener(listener)

        if (!placement.isAutoRetryEnabled) {
            interstitial.setExtraParameter("disable_auto_retries", "true")
        }

        requestContext?.rtbContext?.thirdPartyAdResponse?.forEach { entry ->
            logger().debug(
                "ApplovinMediation: Interstitial additional data: ${entry.key} is ${entry.value}",
            )
            interstitial.setLocalExtraParameter(entry.key, entry.value)
        }

        applyPublisherApplovinParameters(requestContext, "Interstitial") { key, value ->
            interstitial.setLocalExtraParameter(key, value)
        }

        // This follows the same score rule as for banners: the scaled tail mediation score, else
        // the block floor price, else no parameter.
        val adjustedScore =
            requestContext?.nonZeroTailMediationScore?.let {
                it * (requestContext.tailMediationAdjustmentFactor ?: 1.0)
            } ?: requestContext?.blockFloorPrice

        adjustedScore?.let {
            logger().debug("ApplovinMediation: Adjusted score: $it")
            interstitial.setExtraParameter("jC7Fp", it.toString())
        }

        interstitial.loadAd()
        return interstitial
    }

    /**
     * Creates and starts loading a [MaxRewardedAd].
     */
    suspend fun loadRewarded(
        activity: Activity,
        requestContext: RequestContext?,
        placement: ApplovinPlacementData,
        listener: MaxRewardedAdListener,
    ): MaxRewardedAd {
        // Wait for any active display on this zone to end before starting a new load.
        zoneShowDeferreds[placement.zoneId]?.await()
        // The zone is recorded only after any pending display on it has ended.
        synchronized(existingZoneIds) {
            if (!placement.caching) existingZoneIds.add(placement.zoneId)
        }
        if (!placement.caching) {
            val applovinSdk = AppLovinSdk.getInstance(activity.applicationContext)
            addZoneIdsToSettings(applovinSdk)
        }

        // The caller's listener is wrapped so that display and hide events for this zone maintain
        // its entry in zoneShowDeferreds.
        val rewarded = MaxRewardedAd.getInstance(placement.zoneId)
        rewarded.setListener(ShowTrackingRewardedListener(listener, placement.zoneId, zoneShowDeferreds))

        if (!placement.isAutoRetryEnabled) {
            rewarded.setExtraParameter("disable_auto_retries", "true")
        }

        requestContext?.rtbContext?.thirdPartyAdResponse?.forEach { entry ->
            logger().debug(
                "ApplovinMediation: Rewarded additional data: ${entry.key} is ${entry.value}",
            )
            rewarded.setLocalExtraParameter(entry.key, entry.value)
        }

        applyPublisherApplovinParameters(requestContext, "Rewarded") { key, value ->
            rewarded.setLocalExtraParameter(key, value)
        }

        // This follows the same score rule as for banners and interstitials.
        val adjustedScore =
            requestContext?.nonZeroTailMediationScore?.let {
                it * (requestContext.tailMediationAdjustmentFactor ?: 1.0)
            } ?: requestContext?.blockFloorPrice

        adjustedScore?.let {
            logger().debug("ApplovinMediation: Adjusted score: $it")
            rewarded.setExtraParameter("jC7Fp", it.toString())
        }

        rewarded.loadAd()

        return rewarded
    }

    /**
     * Forwards every callback unchanged to the delegate. Only the display lifecycle callbacks also
     * touch the shared deferred map.
     */
    private class ShowTrackingRewardedListener(
        private val delegate: MaxRewardedAdListener,
        private val zoneId: String,
        private val deferreds: ConcurrentHashMap<String, CompletableDeferred<Unit>>,
    ) : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) = delegate.onAdLoaded(ad)

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) = delegate.onAdLoadFailed(adUnitId, error)

        override fun onAdClicked(ad: MaxAd) = delegate.onAdClicked(ad)

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) = delegate.onUserRewarded(ad, reward)

        override fun onAdDisplayed(ad: MaxAd) {
            // The deferred is stored before the delegate runs, so a rewarded load started from the
            // delegate's callback waits until the ad closes.
            deferreds[zoneId] = CompletableDeferred()
            delegate.onAdDisplayed(ad)
        }

        override fun onAdHidden(ad: MaxAd) {
            // Removing and completing the deferred before delegating releases any suspended
            // loadRewarded. It also keeps a load started from the delegate's onAdHidden from
            // waiting on a stale entry.
            deferreds.remove(zoneId)?.complete(Unit)
            delegate.onAdHidden(ad)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            deferreds.remove(zoneId)?.complete(Unit)
            delegate.onAdDisplayFailed(ad, error)
        }
    }

    fun applyPublisherApplovinParameters(
        requestContext: RequestContext?,
        format: String,
        setLocalExtraParameter: (key: String, value: Any?) -> Unit,
    ) {
        // Proceeds only if the custom parameters hold a Map under the "applovin" key. Otherwise it
        // returns without setting anything.
        val applovinPublisherCustomParams =
            requestContext?.customParameters?.get(APPLOVIN_NAMESPACE) as? Map<*, *>
                ?: return

        applovinPublisherCustomParams.forEach { (key, value) ->
            val stringKey = key?.toString() ?: return@forEach
            logger().debug(
                "ApplovinMediation: $format publisher custom param: " +
                    "$stringKey is $value",
            )
            setLocalExtraParameter(stringKey, value)
        }
    }

    /**
     * Returns null when no ad object is given, and Unit once showAd has been called.
     */
    fun showAd(interstitial: MaxInterstitialAd?): Unit? {
        return interstitial?.showAd()
    }

    fun showAd(rewarded: MaxRewardedAd?): Unit? {
        return rewarded?.showAd()
    }

    /**
     * Returns null rather than false when no ad object is given, so callers can tell a missing ad
     * from one that is not ready.
     */
    fun isAdReady(interstitial: MaxInterstitialAd?): Boolean? {
        return interstitial?.isReady
    }

    fun isAdReady(rewarded: MaxRewardedAd?): Boolean? {
        return rewarded?.isReady
    }

    /**
     * The revenue is formatted with ten decimals in the US locale, so 0.0012 becomes
     * "0.0012000000". A formatting failure, or a null ad or revenue, leaves the revenue string
     * null.
     */
    fun mapImpressionToRevenueData(data: MaxAd?): RequestContext.RevenueData {
        return RequestContext.RevenueData(
            AdInfoEventData.Type.IMPRESSION_EVENT.systemName,
            data?.revenue?.let { revenue ->
                runCatching { String.format(Locale.US, "%.10f", revenue).replace(",", ".") }.getOrNull()
            },
            data?.revenuePrecision,
            data?.networkName,
        )
    }

    /**
     * Zone IDs are joined with ", ", so zones A and B give "A, B". The lock keeps the set from
     * changing while it is joined.
     */
    private fun addZoneIdsToSettings(applovinSdk: AppLovinSdk) {
        synchronized(existingZoneIds) {
            applovinSdk.settings.setExtraParameter("disable_b2b_ad_unit_ids", existingZoneIds.joinToString(", "))
        }
    }

    private const val numberFormat = "%.10f"

    /**
     * The key under which publisher custom parameters meant for AppLovin are looked up in
     * applyPublisherApplovinParameters.
     */
    private const val APPLOVIN_NAMESPACE = "applovin"

}
