/*
 * Adapts a video SDK reached through the static AdConfig class to the VideoAdvertAdapter contract.
 * onCreate registers the AdState listener with AdConfig, and this must happen before
 * reloadVideoAdvert or showVideoAdvert for their outcomes to reach the stored callbacks. Loading,
 * readiness and showing are delegated to AdConfig, and the listener maps its show, finish, close
 * and click notifications to events on the VideoCallback saved by the last show.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.video.AdConfig;
import com.drateno.advert.video.AdState;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdapteryodo1 extends VideoAdvertAdapter {
    /**
     * Saved by showVideoAdvert; it is null until the first show, so listener events before that
     * are dropped.
     */
    VideoCallback adCallback;
    /**
     * In this class it is used only by onVideoShowFailed; no load success is reported from here.
     */
    ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Drateno";
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        AdConfig.setCallback(callback);


    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return AdConfig.isVideoLoaded();
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;

        Logger.debug("Advert , Drateno  reloadVideoAdvert");
        // This method reports no load result; readiness is read later through
        // AdConfig.isVideoLoaded.
        AdConfig.loadVideo((Context) activity);
    }

    @Override
    public void showVideoAdvert(Activity activity, VideoCallback adCallback) {
        Logger.debug("Advert , Drateno  showVideoAdvert");
        this.adCallback = adCallback;
        if (AdConfig.isVideoLoaded()) {
            AdConfig.showVideo(activity);
        } else {
            adCallback.onError(2, "激励视频广告已过期，请再次请求广告后进行广告展示！", getAdvertCode());
        }

    }

    /**
     * The field initializer runs at construction, so the listener already exists when onCreate
     * passes it to setCallback.
     */
    private AdState callback = new AdState() {

        @Override
        public void onVideoShow() {
            if (null != adCallback) adCallback.onEvent(4, getAdvertCode());
        }

        @Override
        public void onVideoFinish() {
            if (null != adCallback) adCallback.onEvent(5, getAdvertCode());
        }

        @Override
        public void onVideoClosed() {
            if (null != adCallback) adCallback.onEvent(0, getAdvertCode());
        }

        @Override
        public void onVideoClicked() {
            if (null != adCallback) adCallback.onEvent(2, getAdvertCode());
        }

        public void onVideoShowFailed(int errorCode) {
            // A show failure is routed to the reload callback as code 6 with the SDK error code,
            // and to the video callback as error 4.
            if (reloadCallback != null) reloadCallback.onReloadFailed(6, errorCode, "", getAdvertCode());
            if (null != adCallback) adCallback.onError(4, "error: " + errorCode, getAdvertCode());
        }
    };


}
