/*
 * Appends the provider's common query parameters to requests whose host is
 * ServiceDiscoveryInterceptor.BASE_HOST, and passes requests for other hosts through unchanged. It
 * must see the URL before any interceptor replaces that host, because once the host is replaced
 * the check fails and no parameters are added.
 */
package com.elvelin.felis.core.networking.interceptor

import com.elvelin.felis.base.logger.`internal`
import com.elvelin.felis.core.networking.CommonQueryParamsProvider
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class CommonQueryParamsInterceptor(
    private val commonQueryParamsProvider: CommonQueryParamsProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalHttpUrl = originalRequest.url
        if (originalHttpUrl.host != ServiceDiscoveryInterceptor.BASE_HOST) return chain.proceed(originalRequest)
        val urlBuilder = originalHttpUrl.newBuilder()
        
        var queryParams = commonQueryParamsProvider.generateParams()
        // Requests to this one path get every common parameter except "u".
        if (originalHttpUrl.encodedPath == "/rest/sC/v1") {
            queryParams -= "u"
        }
        
        Timber.`internal`("core").d("QueryParams: $queryParams")
        // addQueryParameter appends, so a key already in the URL ends up twice, and each value is
        // sent as its toString() form.
        for ((k, v) in queryParams) {
            urlBuilder.addQueryParameter(k, v.toString())
        }
        val newRequestBuilder = originalRequest
            .newBuilder()
            .url(urlBuilder.build())
        return chain.proceed(newRequestBuilder.build())
    }
}
