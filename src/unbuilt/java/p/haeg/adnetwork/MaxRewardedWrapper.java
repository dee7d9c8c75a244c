/*
 * Wraps a MAX rewarded ad so that each SDK callback first goes through adListener, which updates
 * tracking state, feeds the ad tracker and event bus, and then forwards to the app's own listener
 * taken from the mediation params. When an ad loads, the ad's revenue listener is swapped for a
 * proxy that posts revenue to the event bus, and reset puts the saved listener back. On the normal
 * path, displayedFlag and hiddenHandled limit the app to one hidden callback per displayed ad.
 * Blocking and force-close events feed into that same hidden path through notifyHiddenIfDisplayed
 * and dismissAd.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class MaxRewardedWrapper extends FullscreenAdWrapper<MaxRewardedAd> {

    /**
     * Config fetched for the construction and on every refresh, then handed to the reward
     * interceptor when the ad is displayed.
     */
    public FullscreenConfig rewardedAdapter;

    /**
     * The ad's original revenue listener, read by reflection before the proxy is installed; the
     * proxy forwards to it and reset restores it.
     */
    public MaxAdRevenueListener revenueListener;
    /**
     * True only between a successful swap in attachRevenueListener and the next reset, so reset
     * never writes back a listener that was never read.
     */
    public final AtomicBoolean revenueListenerSet = new AtomicBoolean(false);
    /**
     * Set by the first accepted onAdHidden so that a second hidden call for the same ad, from the
     * SDK or from notifyHiddenIfDisplayed, is dropped.
     */
    public final AtomicBoolean hiddenHandled = new AtomicBoolean(false);
    public final AtomicBoolean displayedFlag = new AtomicBoolean(false);
    /**
     * Weak, so the wrapper does not keep the displayed ad alive; notifyHiddenIfDisplayed needs it
     * to replay the hidden callback.
     */
    public WeakReference<MaxAd> adRef = null;

    /**
     * The app's listener; it may be null, so every forward checks it first.
     */
    public final MaxRewardedAdListener maxListener;

    /**
     * Starts at construction time, so a click within 200 ms of creating the wrapper is also
     * ignored.
     */
    public long lastClickTime;

    public MaxRewardedWrapper(final MediationParams params) {
        super(params);
        loadAdapter();
        maxListener = (MaxRewardedAdListener) params.getListener();
        initialize();
        lastClickTime = System.currentTimeMillis();
    }

    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Clears the previous ad's flags and restores its revenue listener before any state
            // for the new ad is recorded.
            reset();
            prepareNewAd();

            final DirectMediationAdNotVerifyReason verifyReason = AdSdkRegistry.INSTANCE.getVerifyReason();
            // With a verify reason present, the app is told at once and the ad is reported as
            // unverified, skipping the revenue proxy and the background work below.
            if (verifyReason != null) {
                if (maxListener != null) {
                    maxListener.onAdLoaded(ad);
                    afterAdLoaded();
                }
                if (adHandler != null) {
                    final EventBridgeParams eventParams = new EventBridgeParams(
                            AdFormat.REWARDED,
                            ad.getAdUnitId(),
                            objectRef != null ? objectRef.get() : null,
                            AdSdk.NONE,
                            null,
                            adObjectRef,
                            verifyReason
                    );
                    adHandler.reportUnverifiedAd(eventParams);
                }
                return;
            }

            // adapterClass receives the creative id here; the task below resolves a separate local
            // adapter class for bindAdObject.
            adapterClass = ad.getCreativeId();
            attachRevenueListener();

            // The app's onAdLoaded is forwarded only from the completion callback, posted to the
            // main thread, not from this method directly.
            TaskExecutor.getInstance().execute(new BackgroundTask(() -> {
                if (objectRef == null || objectRef.get() == null) {
                    return;
                }
                final MediatorExtraData wrapper = createAdWrapper(objectRef.get(), null, null);
                wrapper.setCreativeId(ad.getCreativeId());
                wrapper.setNetworkPlacement(ad.getNetworkPlacement());
                wrapper.setNetworkInfo(AdObjectUtils.INSTANCE.getNetworkInfo(ad));
                wrapper.setRevenueData(AdObjectUtils.INSTANCE.getRevenueData(ad));
                String localAdapterClass = null;
                // With in-app bidding, the adapter_class value from the extra data is preferred,
                // and reading it from the ad is the fallback.
                if (inAppBidding != null) {
                    if (wrapper.getExtraData() != null) {
                        localAdapterClass = wrapper.getExtraData().getString("adapter_class");
                    }
                    if (localAdapterClass == null) {
                        localAdapterClass = AdObjectUtils.INSTANCE.getAdapterClass(ad);
                    }
                } else {
                    localAdapterClass = AdObjectUtils.INSTANCE.getAdapterClass(ad);
                }
                bindAdObject(ad, wrapper, localAdapterClass);

                // When the adapter is not ready, the loader's handler is adopted and the tracker
                // is told about the loaded ad object.
                if (!isAdapterReady(adLoader, AdFormat.REWARDED)) {
                    setLoadedAdHandler(adLoader.getAdHandler());
                    if (getAdTracker() != null) {
                        getAdTracker().onAdLoaded(adLoader.ensureAdObject());
                    }
                }
            }), result -> ClassUtils.runOnMainThread(() -> {
                if (maxListener != null) {
                    maxListener.onAdLoaded(ad);
                    afterAdLoaded();
                }
            }));
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            if (maxListener != null) {
                maxListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            // Recorded before anything else so a later block or force close can replay onAdHidden
            // with this ad.
            adRef = new WeakReference<>(ad);
            displayedFlag.set(true);
            if (adHandler != null) {
                adHandler.onAdDisplayed();
            }

            if (getAdTracker() != null) {
                // The interceptor reads getAdTracker(), so it is attached only inside this
                // non-null check.
                attachRewardInterceptor(ad);
                getAdTracker().onAdDisplayed(objectRef.get());
            }

            if (maxListener != null) {
                maxListener.onAdDisplayed(ad);
                afterAdDisplayed();
            }
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            final DirectMediationAdNotVerifyReason verifyReason = AdSdkRegistry.INSTANCE.getVerifyReason();
            // In the unverified case, hidden is forwarded at once and bypasses the display and
            // duplicate flags.
            if (verifyReason != null) {
                if (maxListener != null) {
                    maxListener.onAdHidden(ad);
                    afterAdHidden();
                }
                return;
            }

            // A hidden event before any display is dropped, and so is every hidden event after the
            // first one for this ad.
            if (!displayedFlag.get()) {
                return;
            }
            if (hiddenHandled.get()) {
                return;
            }
            hiddenHandled.set(true);

            if (getAdTracker() != null) {
                getAdTracker().onAdClosed();
                getAdTracker().onStop();
            }

            // Without an event bus, the app's hidden callback is not forwarded on this path.
            if (eventBus == null) {
                return;
            }

            // Forward the hidden callback only after the pending close-related events have been handled
            eventBus.subscribe(new AdEvent[]{
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdEvent.ON_AD_BLOCKED,
                    AdEvent.ON_AD_CLOSED
            }, () -> {
                // Delayed 1000 ms when the fullscreen duration was exceeded, otherwise run with no
                // delay.
                ClassUtils.runOnMainThread(() -> {
                    if (maxListener != null) {
                        maxListener.onAdHidden(ad);
                        afterAdHidden();
                    }
                }, getCloseDelay());
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            final long currentTimeMillis = System.currentTimeMillis();
            // Ignore clicks arriving within 200 ms of the previous one
            if (currentTimeMillis - lastClickTime < 200) {
                return;
            }
            // Example: clicks at 1000 and 1150 ms; the second is dropped and lastClickTime stays
            // 1000, so a click at 1210 ms passes.
            lastClickTime = currentTimeMillis;
            if (getAdTracker() != null) {
                getAdTracker().onAdClicked();
            }
            if (maxListener != null) {
                maxListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            if (maxListener != null) {
                maxListener.onAdDisplayFailed(ad, error);
            }
            // Unlike the other callbacks, this after-hook runs even when there is no app listener.
            afterAdDisplayFailed();
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            // The reward reaches the app only when handleObject returns true for this ad.
            if (handleObject(ad)) {
                if (maxListener != null) {
                    maxListener.onUserRewarded(ad, reward);
                }
            }
        }

        public final void attachRewardInterceptor(final MaxAd ad) {
            final RewardInterceptorParams params = new RewardInterceptorParams<>(
                    new WeakReference<>(ad),
                    getAdTracker().getAdData().getAdSdk(),
                    getAdTracker().getAdData().getAdFormat(),
                    rewardedAdapter,
                    new WeakReference<>(maxListener)
            );
            rewardInterceptor = RewardInterceptorFactory.Companion.create(params);
        }

        // Returns 1000 ms if the fullscreen duration limit was exceeded, 0 otherwise.
        public final long getCloseDelay() {
            if (isFullscreenDurationExceeded()) {
                return TimeUnit.SECONDS.toMillis(1);
            }
            return 0;
        }
    };

    public final MaxAdRevenueListener revenueListenerProxy = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Revenue is posted to the event bus before the original listener hears of it.
            if (eventBus != null) {
                eventBus.post(AdEvent.ON_REVENUE_EXTRACTED, AdObjectUtils.INSTANCE.getRevenueData(ad));
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    /**
     * network and sdk are ignored; as a side effect, adUnitId is recorded from the ad.
     */
    public MediatorExtraData createAdWrapper(final MaxRewardedAd ad, final String network, final Object sdk) {
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, ad, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public Object getProxyListener() {
        return adListener;
    }

    @Override
    public void refresh() {
        super.refresh();
        loadAdapter();
    }

    @Override
    public void registerEventHandlers() {
        // Both the time-limit and click-threshold force closes lead to the same dismissal.
        eventHandlers.add(new AdEventHandler(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::onForceClose));
        eventHandlers.add(new AdEventHandler(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::onForceClose));
    }

    @Override
    public void unregisterListeners() {
    }

    @Override
    public void registerListeners() {
    }

    @Override
    public Unit onAdBlocked(final AdBlockReason[] adBlockReasons) {
        super.onAdBlocked(adBlockReasons);
        // Only when the adapter listener class exists at runtime: the adapter's listener is looked
        // up inside the ad and told the ad is hidden, then the app hears hidden if the ad was
        // displayed.
        if (ClassUtils.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")) {
            final MaxRewardedAdapterListener click = ObjectSearch.findOfType(
                    PlayerType.APPLOVIN_REWARDED_ADAPTER_LISTENER,
                    MaxRewardedAdapterListener.class, objectRef.get(), 4);
            if (click != null) {
                click.onRewardedAdHidden();
            }
            notifyHiddenIfDisplayed();
        }
        return Unit.INSTANCE;
    }

    public final Unit onForceClose(final Object o) {
        // Dismisses the ad object with 0 as the second argument; the resulting hidden callback
        // goes through adListener.
        AdObjectUtils.INSTANCE.dismissAd(objectRef.get(), 0);
        return Unit.INSTANCE;
    }

    public final void notifyHiddenIfDisplayed() {
        // Replays hidden only for an ad that was displayed and is still reachable; hiddenHandled
        // in onAdHidden stops a repeat.
        if (displayedFlag.get() && adRef != null && adRef.get() != null) {
            adListener.onAdHidden(adRef.get());
        }
    }

    // Swaps the SDK's revenue listener for a proxy; the original is kept and restored on reset
    public final void attachRevenueListener() {
        if (objectRef == null || objectRef.get() == null) {
            return;
        }
        if (!ClassUtils.isClassAvailable("com.applovin.impl.mediation.ads.MaxRewardedAdImpl")) {
            return;
        }
        final MaxRewardedAdImpl ad = ObjectSearch.findInstance(MaxRewardedAdImpl.class, objectRef.get(), 0);
        if (ad == null) {
            return;
        }
        // The original must be read before either setter runs, otherwise the proxy would be saved
        // as the original and forward to itself.
        revenueListener = ReflectUtils.getFieldValue(ad, "revenueListener", 2, MaxAdRevenueListener.class);
        revenueListenerSet.set(true);
        objectRef.get().setRevenueListener(revenueListenerProxy);
        // The proxy is installed both on the public ad object and on the internal implementation
        // found inside it.
        ad.setRevenueListener(revenueListenerProxy);
    }

    public final void loadAdapter() {
        rewardedAdapter = (FullscreenConfig) ConfigManager.getInstance().getConfig(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void reset() {
        super.reset();
        // The saved listener is restored only onto the public ad object, and only if a swap
        // happened for this ad.
        if (objectRef != null && objectRef.get() != null && revenueListenerSet.get()) {
            objectRef.get().setRevenueListener(revenueListener);
            revenueListenerSet.set(false);
            revenueListener = null;
        }
        // Both flags are cleared so the next ad can go through display and hidden again.
        hiddenHandled.set(false);
        displayedFlag.set(false);
        if (adRef != null) {
            adRef.clear();
        }
        adRef = null;
    }
}
