/*
 * Wraps a MAX interstitial's listener so that load, display, click and hide callbacks pass through
 * ad-quality handling before they reach the publisher's own listener (delegate). On load, a
 * TaskExecutor job builds the ad info, processes the ad and decides on blocking, and a second
 * callback posts delegate.onAdLoaded to the main thread. Display sets the shown flag and keeps a
 * weak reference to the displayed MaxAd. A later hide is gated by the shown and displayed flags
 * and is held back until the event dispatcher reports one of four close-related events. Revenue
 * callbacks are rerouted by reflection, with the previous listener kept as a fallback.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AppLovinInterstitialAdapter extends AppLovinFullscreenAdapter<MaxInterstitialAd> {
    /**
     * Set once a hide has been handled, so further onAdHidden calls return early until resetState
     * clears it.
     */
    public final AtomicBoolean displayed = new AtomicBoolean(false);
    /**
     * Makes bindRevenueListener attempt the swap at most once; this class's resetState does not
     * clear it.
     */
    public final AtomicBoolean revenueListenerBound = new AtomicBoolean(false);
    /**
     * The listener that MaxFullscreenAdImpl held before the swap, read by reflection;
     * revenueListener forwards every paid event to it.
     */
    public MaxAdRevenueListener fallbackRevenueListener;
    /**
     * True after onAdDisplayed; onAdHidden and notifyAdHidden do nothing while it is false.
     */
    public final AtomicBoolean shown = new AtomicBoolean(false);
    public final MaxAdListener delegate;
    /**
     * Weak reference to the MaxAd from onAdDisplayed, used by notifyAdHidden to replay the hide
     * after a block.
     */
    public WeakReference<MaxAd> displayedAdRef = null;
    /**
     * Starts at construction time, so a click within 200 ms of creating the adapter is also
     * dropped.
     */
    public long lastClickTime;
    public final MaxAdListener adListener = new MaxAdListener() {

        @Override
        public void onAdClicked(MaxAd ad) {
            long currentTime = System.currentTimeMillis();
            // Debounce: a click less than 200 ms after the last accepted one is ignored, e.g.
            // clicks at 1000 and 1150 ms keep only the first, while one at 1250 ms is accepted.
            if (currentTime - lastClickTime < 200L) {
                return;
            }
            lastClickTime = currentTime;
            if (getStateListener() != null) {
                getStateListener().onAdClicked();
            }
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (delegate != null) {
                delegate.onAdDisplayFailed(ad, error);
            }
            // This hook runs whether or not a delegate exists, unlike the displayed and hidden
            // hooks, which run only after forwarding.
            onAdDisplayFailedForwarded();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            displayedAdRef = new WeakReference<>(ad);
            shown.set(true);
            if (eventBridge != null) {
                eventBridge.notifyDisplayed();
            }
            if (getStateListener() != null) {
                // The state listener receives the MaxInterstitialAd held in adRef, not the MaxAd
                // passed to this callback.
                getStateListener().onAdDisplayed(adRef.get());
            }
            if (delegate != null) {
                delegate.onAdDisplayed(ad);
                onAdDisplayedForwarded();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // With a not-verify reason set, the hide goes straight to the delegate, bypassing the
            // shown and displayed gates and the event wait.
            if (AdSdkRegistry.INSTANCE.getNotVerifyReason() != null) {
                if (delegate != null) {
                    delegate.onAdHidden(ad);
                    onAdHiddenForwarded();
                }
                return;
            }
            if (!shown.get()) {
                return;
            }

            // Makes hide handling one-shot; a second onAdHidden, such as the replay from
            // notifyAdHidden, stops here.
            if (displayed.get()) {
                return;
            }

            displayed.set(true);
            if (getStateListener() != null) {
                getStateListener().onAdClosed();
                getStateListener().onStop();
            }

            // The delegate's onAdHidden is deferred until the dispatcher reports one of these
            // events, then posted to the main thread after getDelay; with no dispatcher, the
            // delegate never hears this hide.
            if (eventDispatcher != null) {
                eventDispatcher.subscribe(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                        AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                        AdEvent.ON_AD_BLOCKED,
                        AdEvent.ON_AD_CLOSED}
                        , () -> {
                            ClassUtils.runOnMainDelayed(() -> {
                                if (delegate != null) {
                                    delegate.onAdHidden(ad);
                                    onAdHiddenForwarded();
                                }
                            }, getDelay());
                            return Unit.INSTANCE;
                        });
            }

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (delegate != null) {
                delegate.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Clearing the flags on each load lets the new ad be shown and hidden again.
            resetState();
            onLoadStarted();
            DirectMediationAdNotVerifyReason blockAdReason = AdSdkRegistry.INSTANCE.getNotVerifyReason();
            // With a not-verify reason set, the ad is forwarded unprocessed and the reason is sent
            // over the event bridge with AdSdk.NONE.
            if (blockAdReason != null) {
                if (delegate != null) {
                    delegate.onAdLoaded(ad);
                    onAdLoadedForwarded();
                }
                if (eventBridge != null) {
                    eventBridge.send(new EventBridgeParams(AdFormat.INTERSTITIAL, ad.getAdUnitId(), adRef != null ? adRef.get() : null, AdSdk.NONE, null, ahListener, blockAdReason));
                }
                return;
            }

            creativeId = ad.getCreativeId();
            bindRevenueListener();
            // Processing runs on the executor; the second lambda is where delegate.onAdLoaded is
            // posted to the main thread.
            TaskExecutor.getInstance().execute(new DelayedAction(() -> {
                        // If the ad object is gone by the time this runs, nothing is processed.
                        if (adRef == null || adRef.get() == null) {
                            return;
                        }
                        final MediatorExtraData data = createAdInfo(adRef.get(), null, null);
                        data.setCreativeId(ad.getCreativeId());
                        data.setNetworkPlacement(ad.getNetworkPlacement());
                        data.setAdDetails(AdObjectUtils.INSTANCE.extractAdDetails(ad));
                        data.setRevenue(AdObjectUtils.INSTANCE.extractRevenue(ad));

                        String classString;
                        if (inAppBidding != null) {
                            // With in-app bidding, the adapter class comes from extras when they
                            // hold one. Missing extras or a null key value trigger extraction.
                            classString = data.getExtras() != null ? data.getExtras().getString("adapter_class") : null;
                            if (classString == null) {
                                classString = AdObjectUtils.INSTANCE.extractAdapterClass(ad);
                            }
                        } else {
                            classString = AdObjectUtils.INSTANCE.extractAdapterClass(ad);
                        }
                        processAd(ad, data, classString);
                        // A blocked ad gets no content set and no load notice to the state
                        // listener.
                        if (shouldBlock(adObjectHolder, AdFormat.INTERSTITIAL)) {
                            return;
                        }
                        setAdContent(adObjectHolder.getContent());
                        if (getStateListener() != null) {
                            getStateListener().onAdLoaded(adObjectHolder.getLoadedAd());
                        }
                    }
            ), o -> ClassUtils.runOnMain(() -> {
                if (delegate != null) {
                    delegate.onAdLoaded(ad);
                    onAdLoadedForwarded();
                }
            }));

        }

        // Delay for forwarding the hide: 1000 ms when shouldDelayClose is true, otherwise 0.
        public final long getDelay() {
            if (shouldDelayClose()) {
                return TimeUnit.SECONDS.toMillis(1);
            }
            return 0;
        }
    };
    /**
     * Publishes the extracted revenue, then forwards to the original listener so it still receives
     * every event.
     */
    public final MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            if (eventDispatcher != null) {
                eventDispatcher.publish(AdEvent.ON_REVENUE_EXTRACTED, AdObjectUtils.INSTANCE.extractRevenue(ad));
            }
            if (fallbackRevenueListener != null) {
                fallbackRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    public AppLovinInterstitialAdapter(AdapterParams params) {
        super(params);
        // The publisher's listener comes from params; a listener of any other type makes this cast
        // throw ClassCastException.
        delegate = (MaxAdListener) params.getListener();
        setup();
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Besides building the info, this stores the ad unit id in the adUnitId field.
     */
    public MediatorExtraData createAdInfo(MaxInterstitialAd maxInterstitialAd, String key, Object creativeId) {
        adUnitId = maxInterstitialAd.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, maxInterstitialAd, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public void onPostLoad() {

    }

    @Override
    public void onPreload() {

    }

    @Override
    public void resetState() {
        super.resetState();
        if (adRef != null) {
            adRef.get();
        }
        displayed.set(false);
        shown.set(false);
        if (displayedAdRef != null) {
            // Clears the weak reference before dropping it, so a later notifyAdHidden finds
            // nothing to replay.
            displayedAdRef.clear();
        }
        displayedAdRef = null;
    }

    @Override
    public Object getAdListener() {
        return adListener;
    }

    @Override
    public void registerEventHandlers() {
        // Both force-close triggers dismiss the current ad through onForceClose, with 0 as the
        // second argument.
        eventHandlers.add(new AdEventHandler(AdEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, o -> onForceClose(o)));
        eventHandlers.add(new AdEventHandler(AdEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, o -> onForceClose(o)));
    }

    public final Unit onForceClose(Object value) {
        AdObjectUtils.INSTANCE.dismissAd(adRef.get(), 0);
        return Unit.INSTANCE;
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        super.onAdBlocked(adBlockReasons);
        // Only when the AppLovin listener class exists: an adapter listener found up to depth 4 in
        // the ad's object graph is told the ad was hidden, the state listener is stopped, and the
        // hide is replayed.
        if (ClassUtils.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener")) {
            MaxInterstitialAdapterListener inter = ObjectSearch.findOfType(PlayerType.APPLOVIN_INTERSTITIAL_ADAPTER_LISTENER, MaxInterstitialAdapterListener.class, adRef.get(), 4);
            if (inter != null) {
                inter.onInterstitialAdHidden();
            }
            if (getStateListener() != null) {
                getStateListener().onStop();
            }
            notifyAdHidden();
        }
        return Unit.INSTANCE;
    }

    /**
     * Replays onAdHidden only if the ad was shown and the displayed MaxAd is still reachable;
     * otherwise it does nothing.
     */
    public final void notifyAdHidden() {
        if (!shown.get()) {
            return;
        }
        if (displayedAdRef == null || displayedAdRef.get() == null) {
            return;
        }
        adListener.onAdHidden(displayedAdRef.get());
    }

    public final void bindRevenueListener() {
        if (revenueListenerBound.get()) {
            return;
        }
        if (adRef == null || adRef.get() == null) {
            return;
        }
        // The flag is set before the class and instance checks, so a missing class or impl still
        // counts as attempted, while a null ad returns earlier and allows a retry.
        revenueListenerBound.set(true);
        String name = "com.applovin.impl.mediation.ads.MaxFullscreenAdImpl";
        if (!ClassUtils.isClassAvailable(name)) {
            return;
        }
        MaxFullscreenAdImpl maxFullscreenAd = ObjectSearch.findInstance(MaxFullscreenAdImpl.class, adRef.get(), 0);
        if (maxFullscreenAd == null) {
            return;
        }
        // Keeps the original listener so it can still be fed after the replacement.
        fallbackRevenueListener = ReflectUtils.getFieldValue(maxFullscreenAd, "revenueListener", 1, MaxAdRevenueListener.class);
        // The replacement is set on both the public ad and its internal impl.
        adRef.get().setRevenueListener(revenueListener);
        maxFullscreenAd.setRevenueListener(revenueListener);
    }

}
