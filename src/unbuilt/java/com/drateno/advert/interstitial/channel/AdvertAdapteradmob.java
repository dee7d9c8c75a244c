/*
 * Drives up to four AdMob interstitial units read from AdvertConfig, one InterstitialAd per key.
 * onCreate fills keys, builds a single AdRequest carrying mediation extras and creates each ad
 * through initAdmob, which keeps index i aligned across keys, interstitialAds and the isLoded
 * flags. reloadInterstitialAdvert asks every unit that is not already loaded to load, and each
 * unit's listener sets its flag and reports to the shared reloadCallback. showIntersititalAdvert
 * shows the first flagged unit in index order and clears its flag. onCreate must run before any
 * other call, since the lists are created there.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.vungle.mediation.VungleInterstitialAdapter;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.banner.BannerManager;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.common.log.Logger;

import java.util.ArrayList;

public class AdvertAdapteradmob extends InterstitialAdapter {

    /**
     * After onCreate this always holds exactly four entries, one per config key, even if a value
     * is empty; it is null before onCreate.
     */
    private ArrayList<String> keys;

    private ArrayList<InterstitialAd> interstitialAds;
    private AdRequest adRequest;
    int ads = 0;
    /**
     * isLoded.get(i) follows the listener of ad i: false at creation, true after onAdLoaded, false
     * again once that ad has been shown.
     */
    public ArrayList<Boolean> isLoded;
    VideoCallback intersititalCallback;
    ReloadCallback reloadCallback;

    private void initAdmob(final Activity activity , final int i) {
        // onCreate calls this with i = 0, 1, 2, 3 on empty lists, so add(i, false) and the add at
        // the end both append, keeping flag i and ad i at the same index.
        isLoded.add(i,false);
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(keys.get(i));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (intersititalCallback != null) {
                    intersititalCallback.onEvent(0, getAdvertCode());
                }
            }

            @Override
            public void onAdFailedToLoad(int adErrorCode) {
                // Code to be executed when an ad request fails.
                Logger.info("Advert, Admob Interstitial onAdFailedToLoad, adErrorCode = " + adErrorCode);
                // Every unit reports on its own, so one reload round over four units can call
                // onReloadFailed or onReloadSuccess up to four times.
                if (reloadCallback != null) {
                    reloadCallback.onReloadFailed(6, adErrorCode,"异常码： "+adErrorCode + " 错误信息：" + adErrorCode, getAdvertCode());
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (intersititalCallback != null) {
                    intersititalCallback.onEvent(2,getAdvertCode());
                }
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Logger.info("Advert, AdMob Interstitial onAdLoaded ... ");
                // The flag is set before onReloadSuccess so that interstitialAdvertIsLoaded
                // already returns true inside that callback.
                isLoded.set(i,true);
                if (reloadCallback != null) {
                    reloadCallback.onReloadSuccess(getAdvertCode());
                }
            }

            @Override
            public void onAdOpened() {
                if (intersititalCallback != null) {
                    intersititalCallback.onEvent(4,getAdvertCode());
                }
            }
        });
        interstitialAds.add(interstitialAd);
    }
    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        if (keys == null || keys.size() == 0) {
            Logger.e( "Admob  APPID  is null");
            return false;
        }
        return reloadAdvertForAll(interstitialAds);
    }

    public boolean isLoaded (InterstitialAd ad,int i) {
        return isLoded.get(i);
    }

    @Override
    public void onCreate(Activity activity) {
        BannerManager.getInstance().init(activity);
        isLoded = new ArrayList<>();
        keys = new ArrayList<>();
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.AdType.Platform_InterstitialAd,"AdMob","ad_admob_interstitial_id1"));
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.AdType.Platform_InterstitialAd,"AdMob","ad_admob_interstitial_id2"));
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.AdType.Platform_InterstitialAd,"AdMob","ad_admob_interstitial_id3"));
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.AdType.Platform_InterstitialAd,"AdMob","ad_admob_interstitial_id4"));
        ads = keys.size();
        if (keys == null || keys.size() == 0) {
            Logger.e( "Admob  APPID  is null");
            return;
        }
        Logger.debug("Admob Keys : " + keys);

        // Extras for mediated networks: AppLovin with audio muted, Tapjoy in debug mode, Vungle
        // with a null bundle. The one request built here is reused for every load of every unit.
        Bundle bundle1 = new AppLovinExtras.Builder()
                .setMuteAudio(true)
                .build();

        Bundle bundle2 = new TapjoyAdapter.TapjoyExtrasBundleBuilder()
                .setDebug(true)
                .build();

        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(TapjoyAdapter.class, bundle2)
                .addNetworkExtrasBundle(ApplovinAdapter.class, bundle1)
                .addNetworkExtrasBundle(VungleInterstitialAdapter.class, null)
                .build();
        interstitialAds = new ArrayList<>();
        for (int i = 0 ; i < ads ; i++) {
            Logger.info("admob " + " 初始化第  " + (i+1) + " 广告" + "  key: " + keys.get(i));
            initAdmob(activity,i);

        }
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        BannerManager.getInstance().validate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void reloadAdvert (InterstitialAd ad) {
        if(ad == null)
            return;
        // Units whose ad the SDK already reports as loaded are skipped, so a ready ad is not
        // replaced by a new request.
        if (!ad.isLoaded()) {
            ad.loadAd(adRequest);
        }
    }

    /**
     * Issues no requests: it only checks the isLoded flags and returns true at the first set one,
     * false if none are set.
     */
    public boolean reloadAdvertForAll (ArrayList<InterstitialAd> interstitialAds) {
        for (int i = 0; i < interstitialAds.size(); i ++ ) {
            if (isLoaded(interstitialAds.get(i),i)) {
                Logger.info("admob " + " 第  " + (i+1) + " 广告位有广告");
                return true;
            }
        }
        return false;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, final ReloadCallback reloadCallback) {
        // The callback is stored first so the listeners of every unit report to it; it is used
        // without a null check, so callers must pass one.
        this.reloadCallback = reloadCallback;
        if (keys == null || keys.size() == 0) {
            Logger.e( "Admob  APPID  is null");
            reloadCallback.onReloadFailed(5,0,"",getAdvertCode());
            return;
        }
        for (int i = 0; i < ads; i++) {
            Logger.info("admob " + " 请求第  " + (i+1) + " 个广告位");
            reloadAdvert(interstitialAds.get(i));
        }
    }

    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback intersititalCallback) {
        this.intersititalCallback = intersititalCallback;
        if (keys == null || keys.size() == 0) {
            Logger.e( "Admob  APPID  is null");
            intersititalCallback.onError(2,"未成功预加载",getAdvertCode());
            return;
        }
        // Shows the first unit whose flag is set and stops. For flags [false, true, false, false],
        // unit 0 is skipped and unit 1 is shown with no error; if all four are false, the error is
        // sent once, at i = 3.
        for (int i = 0; i < ads; i++) {
            Logger.info("admob " + " 展示第  " + (i+1) + " 个广告位");
            if (isLoaded(interstitialAds.get(i),i)) {
                interstitialAds.get(i).show();
                // Cleared right after show so the same ad is not offered twice; it stays false
                // until that unit loads again after a reload.
                isLoded.set(i,false);
                return;
            } else {
                Logger.info("admob第"+(i + 1)+"个广告位广告预加载失败");
                if (i == ads -1) {
                    intersititalCallback.onError(2,"未成功预加载",getAdvertCode());
                }
            }

        }

    }

    @Override
    public String getAdvertCode() {
        return "AdMob";
    }
}
