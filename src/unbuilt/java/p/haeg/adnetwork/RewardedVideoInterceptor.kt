/*
 * Handles rewards for IronSource rewarded video. It searches the ad object graph, up to the
 * configured depth, for a `RewardedVideoSmashListener`, and grants the reward by calling that
 * listener's rewarded callback. The factory returns null when that listener class is not on the
 * classpath. Showing the ad triggers nothing here.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener

internal class RewardedVideoInterceptor(
    mediationRewardInterceptorParams: RewardInterceptorParams<RewardedVideoSmashListener>
) : RewardInterceptorBase(mediationRewardInterceptorParams) {

    companion object Factory {
        fun create(
            mediationRewardInterceptorParams: RewardInterceptorParams<RewardedVideoSmashListener>
        ): RewardedVideoInterceptor? {
            // The class is checked by name, so the factory yields null instead of an instance when
            // IronSource is absent.
            return if (ClassUtils.isClassAvailable("com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener")) {
                RewardedVideoInterceptor(mediationRewardInterceptorParams)
            } else null
        }
    }

    override fun findListener(ad: Any): RewardedVideoSmashListener? {
        return ObjectSearch.findInstance<RewardedVideoSmashListener>(
            RewardedVideoSmashListener::class.java,
            ad, mediationRewardInterceptorParams.searchParams.maxDepth
        )
    }

    override fun grantReward(rewardListener: RewardedVideoSmashListener?, rewardItem: Unit) {
        // If the search found no listener, no reward callback is made.
        rewardListener?.onRewardedVideoAdRewarded()
    }

    override fun notifyAdShown(ad: Any) {
    }
}
