/*
 * Mutes ad players that expose a setIsQuiet method, and registers itself with PlayerMuteSupport
 * when constructed. muteAd does nothing while the mute feature flag is off or the object is null.
 * Otherwise it searches the object for a player by method name and calls setIsQuiet(true) on it
 * reflectively.
 */
package p.haeg.adnetwork

class QuietPlayerMuter(playerParams: AdRequestConfig) : PlayerAdapterCore(playerParams),
    PlayerMuteSupport {

    init {
        registerMuter()
    }

    override fun muteAd(any: Any?, callback: PlayerCallback) {
        if (!FeatureFlags.isPlayerMuteEnabled) return

        any ?: return

        findByMethodName("setIsQuiet", any, 4)?.let {
            try {
                val player = it
                // Only the first public method named setIsQuiet is called, and it is passed true.
                player.javaClass.methods.filter {
                    it.name == "setIsQuiet"
                }.getOrNull(0)?.invoke(player, true)
            } catch (e: Exception) {
                // reflection failures are ignored
            }
        }
    }

    fun registerMuter() {
        PlayerMuteSupport.register(this)
    }

    override fun onDestroy() {
        releasePlayer()
    }

}
