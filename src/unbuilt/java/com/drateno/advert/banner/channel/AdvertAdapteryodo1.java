/*
 * Shows a banner built from an ImageView whose bitmap is downloaded over HTTP through
 * BannerManager's request helpers. onCreate creates the view with fixed layout params, starts the
 * download and attaches a click handler, and showBanner later adds that view through BannerManager
 * whether or not the image has arrived. isShowSuccess ties showBanner to hideBanner and
 * removeBanner, so the view is removed and event 0 is reported once per show. The view is never
 * discarded, so a hidden banner can be shown again without another download.
 */
package com.drateno.advert.banner.channel;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateno.advert.VideoCallback;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerManager;
import com.drateno.net.http.HttpRequest;
import com.drateno.net.http.RequestOptions;
import com.drateno.net.http.RequestQueue;
import com.drateno.net.http.Response;
import com.drateno.net.http.ResponseListener;
import com.drateno.net.HttpMethod;
import com.drateno.common.log.Logger;

public class AdvertAdapteryodo1 extends BannerAdapter {
    private ImageView bannerView;//广告view
    VideoCallback callback;
    private int align = 34;
    /**
     * Set by showBanner and cleared by hideBanner or removeBanner; a second hide or remove in a
     * row does nothing.
     */
    private boolean isShowSuccess = false;

    @Override
    public boolean hasLoadBanner() {
        // Reports ready unconditionally, even before the download has finished or if it failed.
        return true;
    }

    @Override
    public void hideBanner(Activity activity) {
        Logger.debug("Nexo hideBanner ");
        if (bannerView != null) {
            if(isShowSuccess) {
                isShowSuccess = false;
                BannerManager.removeView(bannerView);
                if (callback!=null) {
                    callback.onEvent(0, getAdvertCode());
                }
            }
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        bannerView = new ImageView(activity);
        loadBannerAds(bannerView);
        // The LinearLayout.LayoutParams constructor takes pixels, so the banner is 600 by 100
        // pixels whatever the screen density.
        LinearLayout.LayoutParams liparam = new LinearLayout.LayoutParams(600, 100);
        bannerView.setLayoutParams(liparam);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until showBanner has stored a callback.
                if(callback!=null) {
                    BannerManager.handleClick(activity);
                    callback.onEvent(2,getAdvertCode());
                }
            }
        });
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void removeBanner(Activity activity) {
        if (bannerView != null) {
            if(isShowSuccess) {
                isShowSuccess = false;
                BannerManager.removeView(bannerView);
                if (callback!=null) {
                    callback.onEvent(0, getAdvertCode());
                }
            }
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int gravity) {
        this.align = gravity;
    }

    @Override
    public void showBanner(Activity activity, VideoCallback callback) {
        this.callback = callback;
        if (bannerView != null) {
            isShowSuccess = true;
            // If the bitmap has not arrived yet, an empty ImageView is added and fills in when
            // onSucceed sets the image.
            BannerManager.addView(activity, bannerView, align);
            callback.onEvent(4, getAdvertCode());
        } else {
            callback.onError(0,"",getAdvertCode());
        }
    }


    @Override
    public String getAdvertCode() {
        return "Drateno";
    }

    /**
     * Builds a fresh request queue on every call and fetches one image. The listener reports
     * through the callback field, which stays null unless showBanner ran before the response
     * arrived, in which case the events are dropped; on success the bitmap is still set on the
     * view.
     */
    public void loadBannerAds(final ImageView iv) {
        String url = "https://docs.nexo.example/media/ad-test-resource/ad-banner1.png";
        RequestQueue requestQueue = BannerManager.newRequestQueue(3);
        HttpRequest<Bitmap> httpRequest = BannerManager.newImageRequest(url, HttpMethod.GET);
        ResponseListener<Bitmap> responseListener = new ResponseListener<Bitmap>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                final Bitmap bitmap = response.get();
                if (callback!=null) {
                    callback.onEvent(3, getAdvertCode());
                }
                iv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(int what, Response<Bitmap> response) {
                if (callback!=null) {
                    callback.onEvent(2,getAdvertCode());
                }
            }

            @Override
            public void onFinish(int what) {

            }
        };
        httpRequest.setOptions(RequestOptions.STANDARD);
        requestQueue.add(1, httpRequest, responseListener);
    }
}
