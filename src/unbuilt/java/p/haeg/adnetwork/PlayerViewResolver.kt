/*
 * Attaches to a player view found inside an Activity through the configured package keys, passing
 * the container's first child to the base logic. Non-Activity input, a non-ViewGroup match or an
 * empty container is ignored.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup

class PlayerViewResolver(playerParams: AdRequestConfig) : AdRequestHolder(playerParams) {
    init {
        initialize()
    }

    override fun attachToPlayerView(any: Any?, callback: PlayerCallback) {
        (any as? Activity)?.let { activity ->
            val foundView =
                ViewFinder.findView(activity, config().playerViewPackageKeys.toTypedArray())
            // The player view is the first child of the located container
            (foundView as? ViewGroup)?.getChildAt(0)?.let { super.attachToPlayerView(it, callback) }
        }
    }

}
