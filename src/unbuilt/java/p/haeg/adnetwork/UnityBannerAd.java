/*
 * Wraps a Unity banner ad for the SDK. It holds the ad weakly and keeps its extra data and an
 * AdExtractor. Most getters read from adInfo, while the ad key and ad id extraction go through
 * adHandler. release clears the weak reference, releases the handler and clears adInfo; onRelease
 * only resets the handler.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityBannerAd extends BaseAdWrapper {

    public final WeakReference<Object> adRef;

    public final MediatorExtraData adInfo;

    public final AdExtractor<Object> adHandler;


    public UnityBannerAd(Object adObject, MediatorExtraData adInfo, AdExtractor<Object> adHandler) {
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;
        this.adHandler = adHandler;
    }


    @Override
    public void onRelease() {
        adHandler.reset();
    }


    @Override
    public ViewGroup getContainer() {
        // The container is the ad object from adInfo, but only when that object is a ViewGroup;
        // otherwise it is null.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }



    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getAdKey() {
        // adRef.get() is null once release() has cleared the reference or the ad has been
        // collected.
        return adHandler.getAdKey(adRef.get());
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The adObject argument is ignored; the handler is pointed at the wrapped weak reference
        // instead.
        adHandler.setAdReference(adRef);
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdSdk getNetwork() {
        // The network comes from adInfo, while getAdSdk below is fixed to UNITY.
        return adInfo.getNetwork();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public AdDisplayInfo getAdDisplayInfo() {
       return adInfo.getDisplayInfo(AdFormat.BANNER);
    }

    @Override
    public String getLastError() {
        return null;
    }

    @Override
    public String getAdSource() {
        return null;
    }

    @Override
    public IAdViewExtractor getAdHandler() {
        return adHandler;
    }

    @Override
    public String resolveAdId(Object adObject) {
        // An id already stored in adInfo for this network and SDK pair wins. Only a null or empty
        // one falls back to extraction, which first repoints the handler at the given adObject.
        if (!TextUtils.isEmpty(adInfo.getAdId(getNetwork(), getAdSdk()))) {
            return adInfo.getAdId(getNetwork(), getAdSdk());
        }
        adHandler.setAdReference(new WeakReference<>(adObject));
        return adHandler.extractAdId();
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void release() {
        // Drops the ad reference first, then releases the handler and clears the extra data.
        adRef.clear();
        adHandler.release();
        adInfo.clear();
    }

    @Override
    public void onRefresh() {
    }

}
