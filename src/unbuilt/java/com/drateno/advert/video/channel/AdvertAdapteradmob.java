/*
 * Adapts the AdMob rewarded video SDK to the VideoAdvertAdapter contract. onCreate reads the unit
 * id from AdvertConfig, initialises BannerManager and obtains the SDK instance wired to the shared
 * listener, and the lifecycle methods forward to that instance only when it exists.
 * reloadVideoAdvert keeps its callback and requests a load, and the listener reports the load
 * result to that callback and sets isLoded. showVideoAdvert keeps its callback for the open, close
 * and completion events. onCreate must run first, or reloads fail and shows report not loaded.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.banner.BannerManager;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.AdPlatform;
import com.drateno.advert.video.VideoAdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdapteradmob extends VideoAdvertAdapter {
	/**
	 * Stays empty when the config has no unit id, so every later reload fails with code 5.
	 */
	private String UnitId = "";

	@Override
	public String getAdvertCode() {
		return "AdMob";
	}

	ReloadCallback reloadCallback;
	VideoCallback videoCallback;

	@Override
	public void onCreateApplication(Application application) {

	}

	@Override
	public void onCreate(Activity activity) {
		UnitId = AdvertConfig.getConfig(AdPlatform.Platform_VideoAd, "AdMob", "ad_admob_video_unitId");
		// Returning here leaves mRewardedVideoAd null, so lifecycle and show calls skip the SDK.
		if (TextUtils.isEmpty(UnitId)) {
			Logger.error("AdMob Video Appid  is null");
			return;
		}
		BannerManager.getInstance().init(activity);

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

		mRewardedVideoAd.setRewardedVideoAdListener(listener);
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.destroy(activity);
	}

	@Override
	public void onResume(Activity activity) {
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.resume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.pause(activity);

	}

	@Override
	public void validateAdsAdapter(Activity activity) {
		BannerManager.getInstance().validate(activity);
	}

	@Override
	public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
		reloadCallback = callback;
		if (TextUtils.isEmpty(UnitId)) {
			// Code 5 reports a missing unit id at once, without calling the SDK. The callback is
			// used without a null check, so callers must pass one.
			reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
			Logger.error("AdMob Video UnitId  is null");
			return;
		}
		Logger.debug("Admob reloadVideoAdvert : " + UnitId);
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.loadAd(UnitId,
					new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
	}

	@Override
	public void showVideoAdvert(Activity activity, VideoCallback callback) {
		videoCallback = callback;
		if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
			mRewardedVideoAd.show();
		} else {
			callback.onVideoEvent(2, "未成功预加载", getAdvertCode());
		}
		// Cleared on every show attempt, so videoAdvertIsLoaded returns false until the next
		// onRewardedVideoAdLoaded.
		isLoded = false;
	}

	@Override
	public boolean videoAdvertIsLoaded(Activity activity) {
		return isLoded;
	}

	boolean isLoded = false;
	private RewardedVideoAdListener listener = new RewardedVideoAdListener() {

		@Override
		public void onRewardedVideoAdOpened() {
			if (videoCallback != null) {
				videoCallback.onVideoEvent(4, getAdvertCode());
			}

		}

		@Override
		public void onRewardedVideoAdLoaded() {
			// Set before notifying, so a reload callback that queries videoAdvertIsLoaded sees
			// true.
			isLoded = true;
			if (reloadCallback != null) {
				reloadCallback.onReloadSuccess(getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
			if (videoCallback != null) {
				videoCallback.onVideoEvent(2, getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int i) {
			Logger.warn("AdMob   onRewardedVideoAdFailedToLoad: " + i);
			if (reloadCallback != null) {
				// Code 6 marks an SDK load failure, and the SDK error number fills both the code
				// and the message.
				reloadCallback.onReloadFailed(6, i, "异常码： " + i + " 错误信息：" + i, getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoAdClosed() {
			if (videoCallback != null) {
				// Close maps to event 0, leaving the app to 2, opening to 4 and completion to 5.
				videoCallback.onVideoEvent(0, getAdvertCode());
			}
		}

		// Rewards are not forwarded, so event 5 is the only completion signal.
		@Override
		public void onRewarded(RewardItem rewardItem) {
		}

		@Override
		public void onRewardedVideoStarted() {

		}

		@Override
		public void onRewardedVideoCompleted() {

			if (videoCallback != null) {
				videoCallback.onVideoEvent(5, getAdvertCode());
			}

		}
	};
	private RewardedVideoAd mRewardedVideoAd;
}
