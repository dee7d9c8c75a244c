/*
 * Bundles what a reward interceptor needs, holding the ad and reward listener only through weak
 * references.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class RewardInterceptorParams<T>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: RewardConfig,
    val weakRefOfRewardListener: WeakReference<T>?
) {
    /**
     * Clears the shared WeakReference objects themselves, so copies made with copy() lose their
     * referents too.
     */
    fun clearReferences() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }

    override fun toString(): String =
        "MediationRewardInterceptorParams(weakRefOfAd=" + weakRefOfAd + ", eventBus=" + eventBus +
            ", coroutineScope=" + coroutineScope + ", config=" + config +
            ", weakRefOfRewardListener=" + weakRefOfRewardListener + ")"
}
