/*
 * Supplies the tag and HTML content as Base64 without line wrapping, plus the click URL read from
 * the JSON content.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class HtmlTagEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrichData(
            params, dataEnricherCallback,
            EnrichKey.TAG to {
                ContentLogger.getContentIfLogEnabled(params.tagContent)
                Base64Helper.toBase64NoWrap(params.tagContent)
            },
            EnrichKey.HTML to {
                ContentLogger.getContentIfLogEnabled(params.htmlContent)
                Base64Helper.toBase64NoWrap(params.htmlContent)
            },
            EnrichKey.CLICK_URL to { params.jsonContent?.optString("clickURL", "") ?: "" }
        )
    }
}
