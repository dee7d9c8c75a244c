/*
 * Plugs the Elvelin SDK, reached through A11.INSTANCE, into the MAS adapter framework, serving
 * only rewarded and interstitial ads. initSDK first rejects an empty app id. On the first pass
 * only, it pushes privacy flags, the test-ads switch and the user id into the SDK and then calls
 * A11.init with a fixed host list. updatePrivacy and updateUserIdentifier can run again later to
 * refresh those SDK settings. The four other format methods return null.
 */
package com.drateno.mas.mediation.elvelin;

import android.app.Activity;
import android.text.TextUtils;

import com.elvelin.sirius.api.Privacy;
import com.elvelin.sirius.sdk.A11;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

import java.util.Collections;
import java.util.List;

/**
 * Elvelin 接入 Drateno MAS 的适配层：
 * <p>
 * 1. 继承 {@link Yodo1MasAdapterBase}，接入 MAS 标准的 init/privacy/广告分发框架；
 * 2. 仅提供 Interstitial / Reward 两种广告形态，其它类型（Banner/Native/...）返回 null。
 */
public class Yodo1MasAurion11Adapter extends Yodo1MasAdapterBase {

    @Override
    public String getMediationVersion() {
        return "5.0.0-beta.5-SNAPSHOT";
    }

    @Override
    public String getSDKVersion() {
        return "5.0.0-beta.5-SNAPSHOT";
    }

    @Override
    public String getAdvertCode() {
        return "ELVELIN";
    }

    @Override
    public String networkName() {
        return "Elvelin";
    }

    @Override
    public boolean isMax() {
        return true;
    }

    @Override
    public void initSDK(Activity activity, Config config, InitCallback callback) {
        // The base call runs even when the app id turns out empty.
        super.initSDK(activity, config, callback);

        String appId = config.appId;
        if (TextUtils.isEmpty(appId)) {
            // An empty or null app id fails fast with -600001, and the SDK is never initialised.
            Yodo1MasError error = new Yodo1MasError(-600001, "config.appId is null");
            if (callback != null) {
                callback.onAdapterInitFailed(getAdvertCode(), error);
            }
            return;
        }

        // 仅首次初始化 SDK
        if (!isInitSDK()) {
            // Privacy flags go to the SDK before A11.init, so init already sees the current
            // consent state.
            updatePrivacy();

            // Test ads are switched on only when test mode and test device are both true; the
            // setter is posted to the main thread.
            if (Yodo1MasHelper.getInstance().isTestMode() && Yodo1MasHelper.getInstance().isTestDevice()) {
                Yodo1MasAurion11Util.runOnMainThread(() -> A11.INSTANCE.setTestAds(true));
            }

            // 用户标识：仅非空时传给 SDK
            String userIdentifier = Yodo1MasHelper.getInstance().getUserIdentifier();
            if (!TextUtils.isEmpty(userIdentifier)) {
                A11.INSTANCE.getPublisherProvidedSignals().setUserId(userIdentifier);
            }

            A11.INSTANCE.init(
                    activity.getApplication(),
                    appId,
                    getHostUrls()
            );
            // Set only after A11.init returns, so an exception from init leaves it unset.
            init = true;
        }

        // Success is reported on every call with a non-empty app id, including repeat calls that
        // skip SDK setup.
        if (callback != null) {
            callback.onAdapterInitSuccessful(getAdvertCode());
        }
    }

    @Override
    public void updatePrivacy() {
        super.updatePrivacy();

        // Maps CCPA do-not-sell to doNotSell, COPPA age restriction to childDirected, and GDPR
        // consent through buildGdprUserConsent.
        Privacy privacy = A11.INSTANCE.getPrivacy();
        privacy.setDoNotSell(Yodo1MasHelper.getInstance().isCCPADoNotSell());
        privacy.setChildDirected(Yodo1MasHelper.getInstance().isCOPPAAgeRestricted());
        privacy.setUserConsent(Yodo1MasAurion11Privacy.buildGdprUserConsent(
                Yodo1MasHelper.getInstance().isGDPRUserConsent()));
    }

    @Override
    public void updateUserIdentifier(String identifier) {
        super.updateUserIdentifier(identifier);

        // An empty identifier is ignored, so the SDK keeps any user id set earlier.
        if (!TextUtils.isEmpty(identifier)) {
            A11.INSTANCE.getPublisherProvidedSignals().setUserId(identifier);
        }
    }

    @Override
    public Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        return Yodo1MasAurion11RewardAdapter.class;
    }

    @Override
    public Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return Yodo1MasAurion11InterstitialAdapter.class;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }

    // ——————————————————————————————————————————————————————————————
    // 内部工具
    // ——————————————————————————————————————————————————————————————

    /**
     * SDK 配置服务的 host 列表。
     */
    private List<String> getHostUrls() {
        // Single fixed config host handed to A11.init.
        return Collections.singletonList("https://config.drateno.sirius.elvelin.io");
    }
}
