/*
 * Fills an ad request's tag and click URL through the inherited enrich helper, each from its own
 * lambda. The tag comes from resolving a source URL set earlier with setSourceUrl; without one,
 * the request's own tag is kept.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher

class LandingPageResolver(coroutineDispatcher: CoroutineDispatcher) :
    CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    private var sourceUrl: String? = null
    private var resolvedUrl: String? = null

    fun setSourceUrl(url: String?) {
        sourceUrl = url
    }

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrich(
            params, dataEnricherCallback,
            EnrichKey.TAG to { resolveOrDefault(params.tag) },
            EnrichKey.CLICK_URL to { params.content?.optString("landing_page", "") ?: "" }
        )
    }

    // Resolves the source once and caches it; falls back to the given tag when nothing is resolved
    private fun resolveOrDefault(tag: String): String {
        val sourceUrl = sourceUrl ?: return tag
        // A null or blank earlier result is resolved again on the next call. A non-blank one is
        // kept even if the source URL later changes.
        if (resolvedUrl.isNullOrBlank())
            resolvedUrl = ActionRunner.resolveUrl(sourceUrl)
        return resolvedUrl ?: tag
    }
}
