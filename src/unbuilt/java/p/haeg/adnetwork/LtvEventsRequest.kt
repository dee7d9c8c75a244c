/*
 * Builds the request that uploads a batch of lifetime-value ad records. createParams packs the
 * session metadata and the ad list into one event bundle, and url joins a configured base address
 * with an endpoint.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData

class LtvEventsRequest<T>(
    private val ltvMetaData: LtvMetaData,
    private val ltvAds: List<LtvAd>
) : BaseRequest<T>() {

    override fun createParams(): EventBundle {
        // No ad object or extra data goes to AdRequestData, so the payload travels only in
        // ltvBatchBundle. In that bundle, number_of_ads always equals the size of the list sent
        // under "ads".
        return AdRequestData(null, null).buildCreativeParams(
            preWarm = false,
            replay = false,
            noSampling = false,
            ltvEvent = "json",
            ltvBatchBundle = JsonBuilder()
                .put("start_session", ltvMetaData.start_session)
                .put("end_session", ltvMetaData.end_session)
                .put("duration", ltvMetaData.duration)
                .put("threshold_time", ltvMetaData.threshold_time)
                .put("number_of_ads", ltvAds.size)
                .put("schema_ver", "1.2.1")
                .putList("ads", ltvAds).build()
        )
    }

    /**
     * Only the scheme is prepended. The base value must therefore start with two slashes and end
     * with one, because the endpoint is appended with no separator.
     */
    override fun url(): String = with(RemoteConfig) {
        "https:" +
                config().getString("apiUrl", "//gw.sdk-gateway.example/api/") +
                config().getString("ltvEndpoint", "v1/sdkltv")
    }

}
