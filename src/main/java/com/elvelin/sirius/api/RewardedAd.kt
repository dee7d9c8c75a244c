package com.elvelin.sirius.api

import android.app.Activity

/** Rewarded video ad. */
interface RewardedAd {
    /**
     * Receives lifecycle callbacks, including onRewardedAdRewardEarned when the reward is granted.
     */
    var listener: RewardedAdListener?

    var bestLoadedAdListener: BestLoadedAdListener?
    val bestLoadedAd: AdInfo?

    var customParameters: Map<String, Any>?

    /** Start loading. */
    fun load(activity: Activity)

    /** Present a loaded ad. */
    fun show(activity: Activity)
}
