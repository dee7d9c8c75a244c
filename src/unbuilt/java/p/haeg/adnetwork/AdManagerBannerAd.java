/*
 * Wraps an Ad Manager banner view so the SDK sees its click, open, close and load events while the
 * publisher's own AdListener still receives them. storeOriginalListener saves the view's current
 * listener, installInternalListener puts internalAdListener in its place, and release restores the
 * saved one. On load, verifyLoadedAd builds a MediatorExtraData and runs credential passing, data
 * collection and the block check in a DelayedAction on the TaskExecutor. The publisher's
 * onAdLoaded then comes from the callback passed with that task. When the registry gives a
 * not-verify reason, the publisher is called at once and the reason is reported through
 * eventBridge.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import kotlin.Unit;

/**
 * A sub-class to support the Ad Manager banner ad format.
 */
public class AdManagerBannerAd extends AbstractAdapter2<AdManagerAdView> {

    /**
     * Publisher listener captured before the internal one replaces it. Each internal callback
     * forwards to it only when it is non-null, and release puts it back on the view.
     */
    public AdListener adListener = null;
    /**
     * Created at most once per instance by initPaidEventHandler, and released and nulled in
     * release. After a verified load it is told the ad was created.
     */
    public PaidEventListenerWrapper paidEventHandler = null;

    public AdManagerBannerAd(MediationParams mediationParams) {
        super(mediationParams);
        initialize();
    }

    @Override
    public void storeOriginalListener() {
        // Must run before installInternalListener. Otherwise the getter returns internalAdListener
        // itself, and every forwarded call would re-enter it without end.
        this.adListener = adRef.get().getAdListener();
    }

    @Override
    public void installInternalListener() {
        if (adRef != null && adRef.get() != null) {
            // Does nothing when the reference or its view is gone, so the view keeps whatever
            // listener it had.
            adRef.get().setAdListener(internalAdListener);
        }
    }

    /**
     * Internal ad listener that triggers the required SDK methods and calls the original ad listener methods
     * at the same time
     */
    public final AdListener internalAdListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (getEventListener() != null) {
                getEventListener().onAdClicked();
            }
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Order inside the block: SDK state is updated first, then the SDK is told the ad
            // stopped, then the publisher. onPublisherAdClosed runs only when a publisher listener
            // exists.
            ClassUtils.run(() -> {
                updateState();
                if (getEventListener() != null) {
                    getEventListener().onStop();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                    onPublisherAdClosed();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Load failures skip the SDK event listener and go straight to the publisher.
            super.onAdFailedToLoad(loadAdError);
            if (adListener != null) {
                adListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The publisher's onAdLoaded is not called here. verifyLoadedAd delivers it, either
            // through the task callback or right away when verification is skipped.
            updateState();
            verifyLoadedAd(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            ClassUtils.run(() -> {
                if (getEventListener() != null) {
                    // The SDK listener receives the banner view itself as the shown ad.
                    getEventListener().onAdShown(adRef.get());
                }
                if (adListener != null) {
                    adListener.onAdOpened();
                    onPublisherAdOpened();
                }
            });
        }
    };

    @Override
    public MediatorExtraData createAdInfo(AdManagerAdView ad, String wrapperSDKName, Object wrapperVersion) {
        // Side effect: stores the view's unit id in the adUnitId field. The wrapper name and
        // version arguments are ignored.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.GAM, ad, AdFormat.BANNER, adUnitId);
    }

    @Override
    public void verifyLoadedAd(Object object) {
        if (eventBridge != null) {
            eventBridge.onLoad();
        }
        // Verification is started before the not-verify reason is read.
        startVerification();
        DirectMediationAdNotVerifyReason reason = AdSdkRegistry.INSTANCE.getNotVerifyReason();
        // The full path needs a live view and no not-verify reason. Any other case falls to the
        // else branch.
        if (adRef != null && adRef.get() != null && reason == null) {
            initPaidEventHandler();
            // Without response info the adapter name falls back to the GAM name. The result is
            // used as the id for winner reporting and data collection.
            String mediationAdapterClassName = (adRef.get().getResponseInfo() != null) ? adRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
            MediatorExtraData adInfo = createAdInfo(adRef.get(), null, null);
            final String sId = mediationAdapterClassName;
            AdSize adSize = adRef.get().getAdSize();
            if (adSize != null) {
                // A failure building the size is logged and adInfo keeps no size, but the load
                // path continues.
                try {
                    adInfo.setAdSize(new p.haeg.adnetwork.AdSize(AdFormat.BANNER, adSize.getWidth(), adSize.getHeight()));
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
            TaskExecutor.getInstance().execute(new DelayedAction(() -> {
                // Checked again inside the task because the reference may be cleared between
                // scheduling and running.
                if (adRef != null && adRef.get() != null) {
                    AdResponseUtils.passWinningCredentials(adRef.get().getResponseInfo(), adInfo);
                    AdResponseUtils.reportBiddingWinner(adRef.get(), adInfo, sId);
                    collectAdData(adRef.get(), adInfo, sId);
                    // A blocked ad returns here, so setAdData, responseId and the SDK's onAdLoaded
                    // are skipped.
                    if (isAdBlocked(extractor, AdFormat.BANNER)) {
                        return;
                    }
                    setAdData((extractor.getAdData()));

                    // responseId is null when the view has no response info.
                    responseId = (adRef.get().getResponseInfo()) != null ? adRef.get().getResponseInfo().getResponseId() : null;
                    if (getEventListener() != null) {
                        getEventListener().onAdLoaded(extractor.getAd());
                        if (paidEventHandler != null) {
                            paidEventHandler.notifyCreated(true);
                        }
                    }
                }
            }), (result) -> ClassUtils.run(() -> {
                // Runs as the second argument to execute, not inside the task, so the publisher's
                // onAdLoaded is not gated by the early return above.
                if (adListener != null) {
                    adListener.onAdLoaded();
                    onPublisherAdLoaded();
                }
            }));
        } else {
            // The publisher still gets onAdLoaded when verification is skipped.
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (reason != null && eventBridge != null) {
                // When the view reference is missing, the unit id becomes "" and the ad null. The
                // network is reported as AdSdk.NONE.
                eventBridge.report(new EventBridgeParams(AdFormat.BANNER, adRef != null && adRef.get() != null ? adRef.get().getAdUnitId() : "", adRef != null ? adRef.get() : null, AdSdk.NONE, null, extraData, reason));
            }
        }
    }

    public final void initPaidEventHandler() {
        // Makes the call idempotent, so repeated loads reuse one handler.
        if (paidEventHandler != null) {
            return;
        }
        // The wrapper receives a getter and a setter for the view's OnPaidEventListener. Both call
        // adRef.get() only when invoked. The setter returns Unit.INSTANCE to satisfy the Kotlin
        // function type.
        this.paidEventHandler = new PaidEventListenerWrapper(
                () -> adRef.get().getOnPaidEventListener(),
                paidEventListener -> {
                    adRef.get().setOnPaidEventListener(paidEventListener);
                    return Unit.INSTANCE;
                },
                coroutineScope,
                eventBus,
                new AdNetworkRevenueSyncer(coroutineScope, eventBus)
        );
    }

    @Override
    public void prepareHooks() {
    }

    @Override
    public Object getInternalListener() {
        return internalAdListener;
    }

    @Override
    public void release() {
        // The paid handler is released and the listener restored before super.release, while adRef
        // is still usable.
        if (paidEventHandler != null) {
            paidEventHandler.release();
            paidEventHandler = null;
        }
        // Restore the original AdListener
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(adListener);
        }
        super.release();
    }
}
