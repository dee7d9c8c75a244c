/*
 * Adapts a Facebook AdView for the SDK through one listener object, handed to the base class by
 * createListener. Each callback forwards to the publisher's AdListener taken from MediationParams.
 * On a load of the tracked ad, the listener also resolves an AdObjectHolder, applies the banner
 * block check and notifies the internal event listener before the publisher. onPrepare,
 * attachListener and onCleanup do nothing here.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerAdapter extends AbstractAdapter2<AdView> {

    public final AdListener listener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            if (externalListener != null) {
                externalListener.onError(ad, error);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only a load for the same ad object held in adRef is handled; loads for any other ad
            // are not forwarded to the publisher at all.
            if (ad != null && ad.equals(adRef.get())) {
                markLoaded();
                AdObjectHolder holder = AdNetworkFactory.INSTANCE.resolveAdapter(
                        createLoadData(adRef.get(), createAdInfo(adRef.get(), null, null), "FacebookBanner"));
                // A blocked ad returns before the handler is set, so neither the internal listener
                // nor the publisher's onAdLoaded hears of the load.
                if (isAdBlocked(holder, AdFormat.BANNER))
                    return;

                setAdHandler(holder.getAdHandler());
                if (getEventListener() != null) {
                    getEventListener().onAdLoaded(holder.ensureAdObject());
                }
                if (externalListener != null) {
                    externalListener.onAdLoaded(ad);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }
    };

    public final AdListener externalListener;

    public FacebookBannerAdapter(MediationParams params) {
        super(params);
        // The publisher listener must be an AdListener or this cast throws. A null listener is
        // allowed, since every forward checks for null.
        externalListener = (AdListener) params.getPublisherListener();
        // initialize() runs last, once externalListener is already assigned.
        initialize();
    }


    @Override
    public Object createListener() {
        return listener;
    }

    public MediatorExtraData createAdInfo(AdView adObject, String adId, Object adUnit) {
        // adId and adUnit are ignored; the placement id is read from the AdView itself.
        return new MediatorExtraData(AdSdk.FACEBOOK, adObject, AdFormat.BANNER, adObject.getPlacementId());
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void attachListener() {

    }

    @Override
    public void onCleanup() {

    }

}
