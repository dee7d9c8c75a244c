/*
 * Wraps a GAM interstitial so the SDK can inspect the loaded ad before the publisher's callbacks
 * see it. GAM reports to adLoadCallback, which passes the ad to onAdLoaded2. There the ad either
 * goes through a delayed verification task, which reports the winner, tells the SDK listener and
 * then forwards onAdLoaded on the main thread, or is forwarded at once when a not-verify reason is
 * set. On the verified path, the publisher's own full-screen callback is then read from the ad and
 * replaced by fullScreenListener, which relays show, click, impression and dismiss events. release
 * puts the publisher's callback back and drops the references.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class InterstitialGamAdapter extends AbstractAdapter2 <AHGamInterstitialAd> {


    /**
     * The publisher's own full-screen callback, read from the GAM ad after loading;
     * fullScreenListener forwards events to it while standing in its place on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    /**
     * The publisher's load callback, which the SDK forwards results to once its own handling is
     * done.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;
    /**
     * Set by the first dismissal that fullScreenListener handles, so repeated dismiss calls (a
     * block-triggered dismiss plus GAM's own) close the ad once; cleared on each load and on
     * release.
     */
    public final AtomicBoolean dismissHandled = new AtomicBoolean(false);

    public PaidEventListenerWrapper paidEventHelper = null;
    /**
     * Set only by the two-argument constructor; onBlocked notifies it when present.
     */
    public BlockHandler blockListener;

    public InterstitialGamAdapter(MediationParams params) {
        super(params);
        bindAdapter(params);
    }
    public InterstitialGamAdapter(MediationParams params, BlockHandler blockListener) {
        super(params);
        this.blockListener = blockListener;
        bindAdapter(params);
    }

    @Override
    public void onDetached() {}

    /* ================== Init ================== */

    public final void bindAdapter(MediationParams params) {
        // The cast throws ClassCastException if the publisher callback in params is not an
        // AdManagerInterstitialAdLoadCallback.
        loadCallback = (AdManagerInterstitialAdLoadCallback) params.getPublisherCallback();
        registerCallbacks();
    }

    @Override
    public void attachFullScreenCallback() {
        // Does nothing unless the wrapper exists and already holds a GAM ad, so calling it before
        // the ad is set has no effect.
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void registerBlockListener() {
        // When blocking is detected while the ad is on screen, dismissOnBlock closes it through
        // the normal dismiss path.
        triggers.add(new EventTrigger(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, (this::dismissOnBlock)));
    }

    @Override
    public void onAdLoaded2(Object loadedAd) {
        // Per-load state is reset first so a dismissal flag or handler state left from the
        // previous ad cannot suppress this ad's events.
        dismissHandled.set(false);
        adHandler.reset();
        clearPending();
        AdManagerInterstitialAd ad = (AdManagerInterstitialAd) loadedAd;

        DirectMediationAdNotVerifyReason notVerifyReason = AdSdkRegistry.adapterApi.getNotVerifyReason();

        // Verification runs only when a wrapper is held and no not-verify reason is set; otherwise
        // the else branch forwards the ad straight to the publisher.
        if (adRef != null && adRef.get() != null && notVerifyReason == null) {

            if (adHandler != null) {
                // Marks verification as running; the finally block in the result step calls
                // finishVerifying even if the publisher's onAdLoaded throws.
                adHandler.setVerifying(true);
            }
            // The first lambda of DelayedAction does the SDK-side reporting; the second posts the
            // publisher notification to the main thread.
            TaskExecutor.getInstance().execute(
                    new DelayedAction(
                    () -> {
                        if (adRef != null && adRef.get() != null) {
                            adRef.get().setInterstitialAd(ad);

                            // Uses the mediation adapter class name from the response info as the
                            // winner, falling back to GAM's own name when the ad carries no
                            // response info.
                            String winnerName = (ad.getResponseInfo() != null) ? ad.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
                            MediatorExtraData adInfo = buildAdInfo(adRef.get(), null, null);
                            AdResponseUtils.passWinningCredentials(ad.getResponseInfo(), adInfo);
                            AdResponseUtils.reportBiddingWinner(ad, adInfo, winnerName);
                            reportLoadedAd(adRef.get().getGamInterstitialAd(), adInfo, winnerName);


                            // A blocked interstitial ends this step here, before the handler is
                            // bound, responseId is stored and the SDK listener hears of the load.
                            if (isFormatBlocked(adObjectHolder, AdFormat.INTERSTITIAL)) {
                                return;
                            }

                            bindHandler(adObjectHolder.getAdHandler());
                            responseId = (ad.getResponseInfo() != null) ? ad.getResponseInfo().getResponseId() : null;
                            if (getListener() != null) {
                                getListener().onAdLoaded(adObjectHolder.ensureAdObject());
                            }
                        }
                    }
            ), result -> ClassUtils.postToMain(() -> {
                        try {
                            if (loadCallback != null) {
                                loadCallback.onAdLoaded(ad);
                                notifyLoaded();
                            }
                        } finally {
                            if (adHandler != null) {
                                adHandler.finishVerifying();
                            }
                        }

                // These run after the publisher's onAdLoaded, so a full-screen callback the
                // publisher sets inside it is the one captured and then wrapped.
                trackPaidEvents(ad);
                fetchFullScreenCallback(ad);
            })
            );
        } else {

            // Unverified path: the publisher gets the ad on the main thread without
            // fullScreenListener being attached, and a set not-verify reason is reported through
            // adHandler with an empty ad unit id when the ad is null.
            ClassUtils.postToMain(() -> {
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(ad);

                    if (notVerifyReason != null) {

                        if (adHandler != null) {
                            EventBridgeParams params = new EventBridgeParams(
                                    AdFormat.INTERSTITIAL,
                                    ad != null ? ad.getAdUnitId() : "",
                                    adRef != null ? adRef.get() : null, AdSdk.NONE,
                                    null, incidentListener, notVerifyReason);
                            adHandler.reportUnverified(params);
                        }
                    }
                }
            });
        }
    }

    /**
     * The ad unit id comes from the GAM ad when one is set; otherwise the last currentAdUnitId is
     * reused.
     */
    public MediatorExtraData buildAdInfo(AHGamInterstitialAd ad, String adUnitId, Object winnerNetwork) {
        InterstitialAd interstitialAd = ad.getGamInterstitialAd();
        if (interstitialAd != null) {
            currentAdUnitId = interstitialAd.getAdUnitId();
        }
        return new MediatorExtraData( AdSdk.GAM, interstitialAd, AdFormat.INTERSTITIAL, currentAdUnitId);
    }

    @Override
    public Unit onBlocked(AdBlockReason[] blockReasonsArray) {
        super.onBlocked(blockReasonsArray);
        // Reads the field once so the null check and the call use the same reference.
        BlockHandler blockListener = this.blockListener;
        if (blockListener != null) {
            blockListener.onAdBlocked(blockReasonsArray);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void release() {

        if (adRef.get() != null) {
            // Hands the publisher's callback back to the GAM ad so it keeps receiving events once
            // this adapter's listener is cleared below.
            if (adRef.get().getGamInterstitialAd() != null &&  getListener() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
            }
        }
        fullScreenCallback = null;
        adLoadCallback = null;
        fullScreenListener = null;
        dismissHandled.set(false);
        super.release();
        loadCallback = null;
        blockListener = null;
        releasePaidEvents();
    }

    public final void releasePaidEvents() {
        if (paidEventHelper != null) {
            paidEventHelper.release();
            paidEventHelper = null;
        }
    }

    public final void trackPaidEvents(AdManagerInterstitialAd ad) {
        // The wrapper gets a getter and a setter over the ad's paid-event listener so it can read
        // and replace it.
        paidEventHelper = new PaidEventListenerWrapper(
                ad::getOnPaidEventListener,
                (l) -> {
                    ad.setOnPaidEventListener(l);
                    return Unit.INSTANCE;
                }, scope, eventBus, null
        );
    }

    public final void fetchFullScreenCallback(AdManagerInterstitialAd ad) {
        // Without an SDK listener the publisher's callback stays on the ad and fullScreenListener
        // is never attached.
        if (ad != null && getListener() != null) {
            fullScreenCallback = ad.getFullScreenContentCallback();
            attachFullScreenCallback();
        }
    }

    // Closes the ad when it gets blocked while on display
    public final Unit dismissOnBlock(boolean blocked) {
        try {
            // Reuses the user-close path on the main thread; dismissHandled stops it from running
            // twice, and an exception raised here is logged instead of thrown.
            ClassUtils.runOnMain(() -> fullScreenListener.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object getLoadCallbackWrapper() {
        // GAM gets this wrapper rather than the publisher's loadCallback, so every load result
        // passes through onAdLoaded2 first.
        return adLoadCallback;
    }

    public AdManagerInterstitialAdLoadCallback adLoadCallback = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(AdManagerInterstitialAd ad) {
            super.onAdLoaded(ad);
            refreshLoaded();
            onAdLoaded2(ad);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures skip verification and go straight to the publisher.
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            adHandler.onShown();
            if (getListener() != null) {
                getListener().onAdDisplayed(adObjectHolder.ensureAdObject());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
                // showComplete runs only when a publisher callback was captured.
                showComplete();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {

            // With a not-verify reason set, dismissal goes straight to the publisher, bypassing
            // dismissHandled and the event wait below.
            if (AdSdkRegistry.adapterApi.getNotVerifyReason() != null) {
                if (fullScreenCallback != null) {
                    fullScreenCallback.onAdDismissedFullScreenContent();
                    dismissInternal();
                }
                return;
            }
            if (dismissHandled.get()) {
                return;
            }
            dismissHandled.set(true);

            super.onAdDismissedFullScreenContent();
            if (getListener() != null) {
                getListener().onAdClosed();
            }
            if (eventBus != null) {
                // The publisher's dismiss is deferred until one of these four events fires; the
                // callback then detaches from the GAM ad and the wrapper drops it, so the shown ad
                // is no longer held.
                eventBus.onAnyEvent(
                        new AdEvent[]{
                                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                                AdEvent.ON_AD_BLOCKED,
                                AdEvent.ON_AD_CLOSED
                        },
                        () -> {

                            ClassUtils.postToMain(() -> {
                                if (fullScreenCallback != null) {
                                    fullScreenCallback.onAdDismissedFullScreenContent();
                                    dismissInternal();
                                }
                            });

                            if (adRef.get() != null) {
                                if (adRef.get().getGamInterstitialAd() != null) {
                                    adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                                }
                            }
                            if (adRef.get() != null) {
                                adRef.get().setInterstitialAd(null);
                            }
                            return Unit.INSTANCE;
                        });
            }

        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failed show is forwarded, then the ad is detached and dropped the same way as
            // after a dismissal, and finishShow ends the show state.
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            if (adRef.get() != null) {
                if (adRef.get().getGamInterstitialAd() != null) {
                    adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                }
            }
            if (adRef.get() != null) {
                adRef.get().setInterstitialAd(null);
            }
            finishShow();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdClicked() {
            // Clicks go to the SDK listener before the publisher's callback.
            super.onAdClicked();
            if (getListener() != null) {
                getListener().onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }
    };
}
