/*
 * Presents an InMobi native ad to the SDK through the network-adapter interface. Most queries are
 * delegated either to the ad extractor (creative id, placement, format name, source) or to the
 * mediator extra data (ad unit id, network name, size, SDK). The ad itself is held only weakly,
 * and release frees both helpers before clearing that reference.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeInMobiAdapter extends AbstractNetworkAdapter {

    public final AdExtractor<Object> adHandler;
    public final MediatorExtraData adInfo;
    /**
     * Weak so the adapter does not keep the ad alive; release sets it to null.
     */
    public WeakReference<Object> adRef;


    public NativeInMobiAdapter(Object ad,  MediatorExtraData adInfo, AdExtractor<Object> adHandler) {
        this.adRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.adHandler = adHandler;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public void destroyAd() {
        adHandler.destroy();
    }

    @Override
    public ViewGroup getContainer() {
        // A native ad here has no container view, so callers get null.
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public AdType2 getFormat() {
        return AdType2.NATIVE_AD;
    }

    @Override
    public AdViewExtractor getAdHandler() {
        return adHandler;
    }


    @Override
    public String getCreativeId() {
        return adHandler.getCreativeId();
    }

    @Override
    public String getPlacement() {
        return adHandler.getPlacement();
    }

    @Override
    public String getNetworkName() {
        return adInfo.getNetworkName();
    }

    @Override
    public AdSize getAdSize() {
        // Size is looked up for the NATIVE format regardless of what the extra data holds for
        // other formats.
        return adInfo.getAdSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getAdSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public String getAdFormatName(Object adView) {
        return adHandler.getAdFormatName();
    }

    @Override
    public String getAdSource() {
        return adHandler != null ? adHandler.getAdSource() : null;
    }


    @Override
    public void attachActivity(Activity activity) {}

    @Override
    public void onAdShown() {}


    @Override
    public void onAdLoaded(Object ad) {
        // The reference given at construction takes priority; the ad argument is used only once
        // adRef has been set to null.
        if (adRef != null) {
            adHandler.setAdReference(adRef);
        } else if (ad != null) {
            adHandler.setAdReference(new WeakReference<>(ad));
        }
    }



    @Override
    public String getWinnerPrice() {
        return null;
    }

    @Override
    public void release() {
        // Frees the extractor and extra data before clearing the ad reference.
        adHandler.release();
        adInfo.release();
        adRef.clear();
        adRef = null;
    }
}
