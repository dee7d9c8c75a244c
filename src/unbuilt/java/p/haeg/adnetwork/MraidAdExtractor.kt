/*
 * Extracts MRAID ad data for a mediator and format, using the AdMob ad-network config for both of
 * its lookups. findValue pulls a string from a searched object and keeps the regex-extracted part
 * in cachedData. extractFromAdView fills resolvedValue from SCAR redirect data or a cached JSON
 * lookup on the ad view, and urlFromValue turns resolvedValue into HTML. reload re-reads the
 * config, and release drops resolvedValue and the redirect data but keeps cachedData.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern

internal class MraidAdExtractor(
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val objectRefId: PlayerType,
    private var scarRedirectData: ScarRedirectData?
) :
    AdExtractor<Any>() {

    private var cachedData: String = ""
    private var adNetworkConfig: ConfigAdNetworkBase? = null
    private var resolvedValue: String? = null

    init {
        loadConfig()
    }

    override val adRenderType: AdType3
        get() = AdType3.HTML

    override val adType: AdDataType
        get() = AdDataType.MRAID

    override val urlFromValue: String?
        get() = AdUtils.getDefaultHtml(resolvedValue)

    override fun getData(): Nothing? = null

    override fun release() {
        scarRedirectData?.release()
        scarRedirectData = null
        resolvedValue= null
    }

    override fun reload() {
        loadConfig()
    }

    private fun loadConfig() {
        // The as? cast leaves the config null when it is absent or of another type, which makes
        // findValue and the JSON lookup do nothing.
        adNetworkConfig = ConfigManager.getInstance().getAdNetworkConfig(AdSdk.ADMOB, adFormat) as? ConfigAdNetworkBase
    }

    override fun getCachedData(): String {
        return cachedData
    }

    override fun findValue(objectToSearchIn: Any?): String? {
        // A non-blank cache short-circuits the search, and a failed search stores an empty string,
        // so the next call searches again.
        if (cachedData.isNotBlank())
            return cachedData
        adNetworkConfig?.run {
            getDataFromObject(
                objectToSearchIn,
                mediatorSdk,
                adFormat
            )
        }?.let {
            cachedData = extractValueFromUrl(it) ?: ""
        }

        return cachedData
    }

    override fun extractFromAdView(adView: WeakReference<Any?>) {
        // Once resolvedValue holds text it is kept. SCAR redirect data wins over the JSON search,
        // and an empty JSON value is stored as null so a later call retries.
        if (!resolvedValue.isNullOrBlank()) {
            return
        }
        scarRedirectData?.getResolvedValue()?.takeIf { it.isNotBlank() }?.let {
            resolvedValue = it
            return
        }
        adNetworkConfig?.getJsonDetails()?.let { adNetworkDetailsConfig ->
            resolvedValue = JsonFinder.findCachedJsonObject(
                objectRefId,
                adView.get(),
                adNetworkDetailsConfig.getMe(),
                adNetworkDetailsConfig.getKeys(),
                adNetworkDetailsConfig.getActualMd(mediatorSdk, adFormat)
            )?.optString(adNetworkDetailsConfig.getValue())?.let {
                if (it.isNotEmpty()) it else null
            }
        }
    }


    /**
     * Returns the segment after the first equals sign of the first regex match, so a match of
     * id=abc gives abc. Returns null with no configured pattern or no match.
     */
    private fun extractValueFromUrl(value: String): String? {
        adNetworkConfig?.getStringDetails()?.apply {
            getReg()?.let {
                val pattern = Pattern.compile(it)
                for (i in 0..10) {
                    val matches =
                        pattern
                            .matcher(value)
                            .find()
                    if (!matches) {
                        continue
                    }
                    val m = pattern.matcher(value)
                    if (m.find()) {
                        val result: String? = m.group()
                        if (result != null) {
                            return result.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[1]
                        }
                    }
                    break
                }
                return null
            }
        }
        return null
    }

}
