/*
 * Keeps one AdContentItem built from an ad's JSON and a content string. load pairs the
 * header-bidding adapter name from readHbAdapterName with the tag that the caller's finder
 * function pulls out of the content. release calls the item's own release and clears the
 * reference.
 */
package p.haeg.adnetwork

import android.util.Base64
import androidx.annotation.VisibleForTesting
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * Holds the ad's content item and reads the header bidding adapter name from the ad's JSON.
 */
internal class AdContentHolder {
     var adContent: AdContentItem? = null

    /**
     * Built once per holder from every AdMarkupType whose value contains "admob" and whose name
     * contains "REDIRECTION"; if none match, supports returns false for every type.
     */
    private val supportedTypes = buildList {
        AdMarkupType.values().forEach {
            if (it.value.contains("admob") && it.name.contains("REDIRECTION")) {
                add(it)
            }
        }
    }

    fun release() {
        adContent?.release()
        adContent = null
    }

    fun load(rawJson: JSONObject, content: String?, tagFinderFun: (String?) -> String) {
        adContent = AdContentItem(readHbAdapterName(rawJson), tagFinderFun.invoke(content))
    }

    fun supports(unityContentType: AdMarkupType) = supportedTypes.contains(unityContentType)

    @VisibleForTesting
     fun readHbAdapterName(outerJson: JSONObject): String =
        ActionRunner.runSafely {
            // hbMeta is Base64 text (flag 0 is Base64.DEFAULT) holding a JSON object; the result
            // is its dspid only when isHB is true and dspid is not blank. A missing hbMeta, a
            // blank dspid or a null result from runSafely all end as an empty string.
            outerJson.optValue<String>("hbMeta")?.let { value ->
                val innerJson = Base64.decode(
                    value,
                    0
                ).toString(StandardCharsets.UTF_8)
                JSONObject(innerJson).run {
                    val isHb = optBoolean("isHB")
                    val dsp = optString("dspid")
                    return@runSafely if (isHb && dsp.isNotBlank()) dsp else ""
                }
            }
        } ?: ""

}
