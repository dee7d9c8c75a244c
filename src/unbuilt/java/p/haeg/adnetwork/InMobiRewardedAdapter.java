/*
 * Intercepts callbacks of an InMobi interstitial used as a rewarded ad. onPrepare finds the
 * publisher's listener on the ad object by reflection. attachListener installs this class's own
 * listener on the ad. Each callback updates SDK state or the internal event listener first and
 * then forwards to the publisher's listener. release reverses the swap: it puts the publisher's
 * listener back on the ad, runs the base release, and only then drops the field.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiRewardedAdapter extends AbstractAdapter2<InMobiInterstitial> {


    /**
     * Stays null until onPrepare finds a listener; every forward below is skipped while it is
     * null.
     */
    public InterstitialAdEventListener externalListener = null;

    public final InterstitialAdEventListener listener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            // Unlike some adapters, this load callback does not compare the loaded ad with adRef
            // before marking it loaded.
            markLoaded();
            String networkName = AdSdk.INMOBI.getName();
            // The network name defaults to INMOBI's name and is replaced by the bid's "buyerName"
            // only when bid info exists and contains that key.
            if (adMetaInfo.getBidInfo() != null) {
                networkName = adMetaInfo.getBidInfo().optString("buyerName", networkName);
            }
            MediatorExtraData extraData = createAdInfo(adRef.get(), null, null);
            // The creative id and network are set on the extra data before resolveAdapter, so the
            // resolved holder is built with them.
            extraData.setCreativeId(adMetaInfo.getCreativeID());
            extraData.setNetwork(AdSdk.INMOBI);
            AdObjectHolder holder =
                    AdNetworkFactory.INSTANCE.resolveAdapter(createLoadData(adRef.get(), extraData, networkName));
            // A blocked ad returns before the handler is set and before either listener is told
            // the load succeeded.
            if (isAdBlocked(holder, AdFormat.REWARDED))
                return;

            setAdHandler(holder.getAdHandler());
            if (getEventListener() != null) {
                getEventListener().onAdLoaded(holder.ensureAdObject());
            }
            if (externalListener != null) {
                externalListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            // The display is recorded on displayTracker before any listener runs.
            displayTracker.markDisplayed();
            if (getEventListener() != null) {
                getEventListener().onAdDisplayed(adRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            }
        }


        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null) {
                externalListener.onAdWillDisplay(inMobiInterstitial);
            }
        }


        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (getEventListener() != null) {
                // Dismissal is reported internally as a close followed by a stop, in that order.
                getEventListener().onAdClosed();
                getEventListener().onStop();
            }
            if (externalListener != null) {
                externalListener.onAdDismissed(inMobiInterstitial);
            }
        }


        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null) {
                externalListener.onUserLeftApplication(inMobiInterstitial);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            if (externalListener != null) {
                externalListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (externalListener != null) {
                externalListener.onRewardsUnlocked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (getEventListener() != null) {
                getEventListener().onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            // Runs the listener base class's own handling before forwarding; the two payload
            // callbacks below do the same.
            super.onAdImpression(inMobiInterstitial);
            if (externalListener != null) {
                externalListener.onAdImpression(inMobiInterstitial);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (externalListener != null) {
                externalListener.onRequestPayloadCreated(payload);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
            super.onRequestPayloadCreationFailed(status);
            if (externalListener != null) {
                externalListener.onRequestPayloadCreationFailed(status);
            }
        }

    };


    public InMobiRewardedAdapter(MediationParams params) {
        super(params);
        initialize();
    }


    @Override
    public void onPrepare() {
        // Looks inside the ad object for an InterstitialAdEventListener registered under
        // INMOBI_REWARDED_LISTENER, so the publisher still receives callbacks after attachListener
        // replaces it.
        externalListener = ReflectionHelper.findOfType(PlayerType.INMOBI_REWARDED_LISTENER,
                InterstitialAdEventListener.class, adRef.get(), 3);
    }


    @Override
    public void attachListener() {
        // adRef and its referent are both null-checked, because the weak reference may already be
        // cleared.
        InMobiInterstitial ad = adRef != null ? adRef.get() : null;
        if (ad != null) {
            ad.setListener(listener);
        }
    }


    @Override
    public void release() {
        InMobiInterstitial ad = adRef != null ? adRef.get() : null;
        // The publisher's listener is put back on the ad before the base release, so the ad keeps
        // reporting to the publisher. The field is cleared only afterwards.
        if (ad != null) {
            ad.setListener(externalListener);
        }
        super.release();
        externalListener = null;
    }

    public MediatorExtraData createAdInfo(InMobiInterstitial adObject, String adId, Object adUnit) {
        // adId and adUnit are ignored; the format is REWARDED even though the SDK object is an
        // interstitial.
        return new MediatorExtraData(AdSdk.INMOBI, adObject, AdFormat.REWARDED);
    }

    @Override
    public Object createListener() {
        // No listener is handed to the base class this way; attachListener sets it on the ad
        // directly.
        return null;
    }

    @Override
    public void onCleanup() {

    }

}
