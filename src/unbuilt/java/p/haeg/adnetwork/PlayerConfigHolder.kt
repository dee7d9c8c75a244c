/*
 * Parses the player section found under an ad format key of a JSON config into per-owner player
 * details, and serves a player config for a given data type and owner. A section holding only a
 * base key is stored under the name none; otherwise each key becomes its own entry. Lookups fall
 * back to the first stored entry and then to a default RefPlayerConfigBase, so the result is never
 * null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.adformat.AdDataType

import org.json.JSONObject

open class PlayerConfigHolder(
    jsonObject: JSONObject?,
    val adFormat: String
) {

    val playerConfigs: MutableMap<String, RefPlayerConfigAdNetworksDetails?> = mutableMapOf()

    init {
        jsonObject?.optJSONObject(adFormat)?.optJSONObject("player")?.let {
            try {
                it.keys().asSequence().toList().let { keys ->
                    if (keys.size == 1 && keys.contains("base")) {
                        playerConfigs["none"] =
                            parseDetails(it)
                    } else {
                        it.keys().forEach { configKey ->
                            val details = it.optJSONObject(configKey)
                            playerConfigs[configKey] = parseDetails(details)
                        }
                    }
                }
            } catch (e: Exception) {
                // A parse failure is logged and keeps any entries that were added before it.
                ErrorLogger.log(e)
            }
        }
    }

    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase =
        getPlayerConfigFor(adDataType, PlayerConfigOwner.AD)

    fun getPlayerConfigFor(
        adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        // containsKey is used rather than a null check because a key may map to null details; such
        // a key returns the default config and does not fall back to another entry.
        val playerConfig = if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]?.getPlayerConfig(adDataType)
        } else {
            // mutableMapOf keeps insertion order, so the first entry is the first key that was
            // parsed.
            playerConfigs.values.firstOrNull()?.getPlayerConfig(adDataType)
        }
        return playerConfig ?: RefPlayerConfigBase()
    }

    fun parseDetails(playerJsonDetails: JSONObject?): RefPlayerConfigAdNetworksDetails? {
        // setup runs on each parsed details object before it is stored; a null result from
        // fromJSONObject is stored as null.
        return RefPlayerConfigAdNetworksDetails.fromJSONObject(playerJsonDetails)?.apply { setup() }
    }
}
