/*
 * Fills the TAG, HTML and CLICK_URL fields of an ad request through enrichFields on a
 * CoroutineAdapterBase built with the given dispatcher, Default unless one is injected. TAG and
 * HTML are logged and then passed through Converter2.convert. CLICK_URL is the content's
 * landingPage, or empty when the content or the key is missing.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class AdDataEnricher (
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    override fun enrich(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enrichFields(
            params,
            dataEnricherCallback,
            EnrichKey.TAG to {
                ContentLogger.logContent(params.tag)
                Converter2.convert(params.tag)
            },
            EnrichKey.HTML to {
                ContentLogger.logContent(params.html)
                Converter2.convert(params.html)
            },
            EnrichKey.CLICK_URL to {
                params.content?.optString("landingPage", "") ?: ""
            }
        )
    }
}
