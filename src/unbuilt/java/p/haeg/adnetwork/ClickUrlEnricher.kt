/*
 * Supplies the CLICK_URL enrichment value by reading one configured key from the request's JSON
 * content; the coroutine dispatcher, Default unless given, goes to the base class.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ClickUrlEnricher(
    private val jsonKey: String,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) :
    CoroutineAdapterBase(coroutineDispatcher),
    DataEnricher {

    override fun enrich(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enrichWith(
            params, dataEnricherCallback,
            EnrichKey.CLICK_URL to {
                // Missing content or a missing key both yield an empty string, so the enrichment
                // value is never null.
                params.content?.optString(jsonKey, "") ?: ""
            }
        )
    }

}
