package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ChartboostBannerEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    /**
     * Filled once from the first tag looked up and reused for every later lookup.
     */
    private var cachedAdData : CachedAdData? = null
    private var tag: String? = null

    override fun enrich(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback
    ) {
        // Without a stored tag, the incoming tag, creative id and html are passed through as
        // given.
        enrichFields(
            params,
            dataEnricherCallback,
            EnrichKey.TAG to {
                // With a tag set, the markup is taken from the cached ad data.
                if (hasTag()) resolvePayload(params.tag) else ContentLogger.logContent(params.tag)
            },
            EnrichKey.CREATIVE_ID to {
                // With a tag set, the creative id is taken from the cached ad data.
                if (hasTag()) lookupCachedAd(params.tag)?.creativeId else params.creativeId
            },
            EnrichKey.HTML to {
                ContentLogger.logContent(params.html)
            }
        )
    }

    private fun resolvePayload(tag: String): String? =
        lookupCachedAd(tag)?.markup?.let {
            ContentLogger.logContent(it)
        }

    /**
     * Returns the cached [CachedAdData], creating it from [tag] and the stored tag on the first call.
     *
     * Once created, the same instance is returned by later calls, whatever tag they pass.
     *
     * @param tag The tag used to create the cached ad data.
     * @return The cached ad data, or null if none could be created.
     */
    private fun lookupCachedAd(tag: String): CachedAdData? {
        // Only a null result is retried; a created instance is never rebuilt, even for a different
        // tag.
        if (cachedAdData == null) {
            cachedAdData = CachedAdFactory.create(tag, this.tag)
        }
        return cachedAdData
    }

    /**
     * A null or blank stored tag counts as no tag.
     */
    private fun hasTag() = this.tag.isNullOrBlank().not()
    /**
     * The stored tag is read at enrich time and when the cached data is first created.
     */
    internal fun setTag(tag: String?) {
        this.tag = tag
    }
}
