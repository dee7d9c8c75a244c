/*
 * Contract for supplying an optional playback payload and a player config chosen by ad data type
 * and owner. Implementations may return null for either.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.adformat.AdDataType

interface PlayerConfigSource {
    val playbackParams: AdConfigPayload?
    fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase?
}
