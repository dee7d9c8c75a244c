/*
 * Declares the ad formats the inventory API exposes as nested interfaces under the sealed AdType,
 * each tied to an AdUnits through adUnit. Interstitial, Rewarded, Banner and Mrec also extend the
 * matching sirius ad interfaces, so one object serves both that listener-based API and a
 * suspending load with a show that report through O7AdsLoadCallback and O7AdsShowCallback. Splash,
 * Native and GameWallGrid offer only the callback-based load and show.
 */
package com.elvelin.inventory.api.core

import android.app.Activity
import android.view.View

import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.BannerAdSize
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.MrecAdListener
import com.elvelin.sirius.api.RewardedAd
import com.elvelin.sirius.api.RewardedAdListener

sealed interface AdType {
    /**
     * The unit identifier and AdTypes of this ad.
     */
    val adUnit: AdUnits

    interface Splash: AdType {
        fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        /**
         * Suspends, so it must be called from a coroutine; load outcomes are reported through the
         * passed callback.
         */
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)
    }

    interface Interstitial: AdType, InterstitialAd {
        override fun load(activity: Activity)
        /**
         * Overloads the one-argument load from InterstitialAd with a suspending form that takes a
         * load callback.
         */
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        override fun show(activity: Activity)

        fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        override var listener: InterstitialAdListener?
    }

    interface Rewarded: AdType, RewardedAd {
        override fun load(activity: Activity)
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        override fun show(activity: Activity)

        fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        override var listener: RewardedAdListener?
    }

    interface Banner: AdType, BannerAd {
        override fun load(activity: Activity)
        @Deprecated("Used only in tests.")
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        override fun show(activity: Activity)

        /**
         * Unlike the other show overloads, this one also takes an A11ModalHostView along with the
         * activity.
         */
        @Deprecated("Used only in tests.")
        fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        /**
         * Mutable size typed as the sirius BannerAdSize, not this package's A11BannerSize.
         */
        override var adSize: BannerAdSize

        override var listener: BannerAdListener?

        override val adView: View

        /**
         * Suspends like load and reports through the same kind of load callback.
         */
        @Deprecated("Used only in tests.")
        suspend fun preloadBanners(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        @Deprecated("Used only in tests.")
        fun hide()
    }

    interface Mrec: AdType, MrecAd {
        override fun load(activity: Activity)
        @Deprecated("Used only in tests.")
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        override fun show(activity: Activity)

        @Deprecated("Used only in tests.")
        fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        override var listener: MrecAdListener?

        override val view: View
    }

    interface Native: AdType {
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        /**
         * Callers pass views keyed by string together with the activity and show callback.
         */
        fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback, assets: Map<String, View>)

        /**
         * Answers synchronously, unlike load, which suspends.
         */
        fun isAdReady(): Boolean

        fun closeAd()
    }

    interface GameWallGrid: AdType {
        /**
         * Nullable, so callers must handle null as well as an empty list.
         */
        val iconData: List<AdIconData>?

        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        /**
         * Suspends, so even the enabled check must run inside a coroutine.
         */
        suspend fun isEnabled(): Boolean
    }
}
