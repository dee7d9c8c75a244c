package com.elvelin.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.dorderen.knotifications.NativeNotificationPlugin
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.Logger
import com.elvelin.sirius.api.RewardedAdListener
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.api.Vendor
import com.elvelin.sirius.sdk.A11

/**
 * The app's part, and no more: init A11 with the stand-in's host, privacy and signals, a logger,
 * then a banner, an interstitial and a rewarded ad shown here. Each callback is printed.
 */
class ExampleActivity : Activity() {
    val heard = mutableListOf<String>()

    private fun hear(line: String) {
        heard += line
        say(line)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val server = (application as ExampleApp).adServer
        A11.addLogger(object : Logger {
            override fun log(priority: Int, message: String) {
                say("sdk log: $message")
            }
        })
        A11.privacy.setUserConsent(UserConsent(UserConsent.Jurisdiction.GDPR, mapOf(Vendor.ELVELIN.vendorId to true)))
        A11.privacy.setDoNotSell(false)
        A11.publisherProvidedSignals.setPaidUser(true)
        A11.publisherProvidedSignals.setUserId("example-user")
        A11.publisherProvidedSignals.setInstalledApps(listOf("com.example.game"))
        A11.init(application, "example-app-key", listOf(server.configHostUrl()))
        hear("A11.init called")
    }

    fun loadBanner() = A11.getBannerAd("banner").apply {
        // the banner's place in the app's layout; the SDK shows the ad inside it
        findViewById<ViewGroup>(android.R.id.content)!!.addView(adView)
        listener = object : BannerAdListener {
            override fun onBannerAdLoaded(adInfo: AdInfo) {
                hear("banner loaded: ${adInfo.adNetworkName} ${adInfo.adImpressionValue}")
                show(this@ExampleActivity)
            }
            override fun onBannerAdLoadFailed(error: LoadError) = hear("banner load failed: $error")
            override fun onBannerAdShown(adInfo: AdInfo) = hear("banner shown")
            override fun onBannerAdShowFailed(adInfo: AdInfo?, error: ShowError) = hear("banner show failed: $error")
            override fun onBannerAdClicked(adInfo: AdInfo) = hear("banner clicked")
        }
        load(this@ExampleActivity)
    }

    fun loadInterstitial() = A11.getInterstitialAd("interstitial").apply {
        listener = object : InterstitialAdListener {
            override fun onInterstitialAdLoaded(adInfo: AdInfo) {
                hear("interstitial loaded: ${adInfo.adImpressionValue}")
                show(this@ExampleActivity)
            }
            override fun onInterstitialAdLoadFailed(error: LoadError) = hear("interstitial load failed: $error")
            override fun onInterstitialAdShown(adInfo: AdInfo) = hear("interstitial shown")
            override fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError) = hear("interstitial show failed: $error")
            override fun onInterstitialAdClosed(adInfo: AdInfo) = hear("interstitial closed")
            override fun onInterstitialAdRevenue(adInfo: AdInfo) = hear("interstitial revenue: ${adInfo.adImpressionValue}")
        }
        load(this@ExampleActivity)
    }

    fun loadRewarded() = A11.getRewardedAd("rewarded").apply {
        listener = object : RewardedAdListener {
            override fun onRewardedAdLoaded(adInfo: AdInfo) {
                hear("rewarded loaded: ${adInfo.adImpressionValue}")
                show(this@ExampleActivity)
            }
            override fun onRewardedAdLoadFailed(error: LoadError) = hear("rewarded load failed: $error")
            override fun onRewardedAdShown(adInfo: AdInfo) = hear("rewarded shown")
            override fun onRewardedAdShowFailed(adInfo: AdInfo?, error: ShowError) = hear("rewarded show failed: $error")
            override fun onRewardedAdRewardEarned(adInfo: AdInfo) = hear("rewarded reward earned")
            override fun onRewardedAdClosed(adInfo: AdInfo) = hear("rewarded closed")
            override fun onRewardedAdRevenue(adInfo: AdInfo) = hear("rewarded revenue: ${adInfo.adImpressionValue}")
        }
        load(this@ExampleActivity)
    }

    /** As the game engine: the native notification plug-in's overlay in this activity. */
    fun notifyPlayer() {
        NativeNotificationPlugin.showNotification(this, "Reward collected", "+100 coins", 2000)
        hear("notification shown")
    }
}
