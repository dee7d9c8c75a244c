/*
 * Bundles the per-ad configuration handed to verifier features; the mutable fields let clear
 * release the player muter, closable-object callback and event bus when the ad is finished.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    var eventBus: EventBus?,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val displayActivityClassNameList: List<String>,
    val presentationAdFormat: AdFormat,
    val mediationSdk: AdSdk,
    val adUnitId: String?,
    var playerMuter: PlayerMuteSupport? = AdMobRequestOptions(),
    var getForegroundClosableObject: (() -> Any?)? = null,

) {

    fun clear() {
        // The muter is cleared before its reference is dropped, so it can release its own state
        // first.
        playerMuter?.clear()
        getForegroundClosableObject = null
        playerMuter = null
        eventBus = null
    }
}
