/*
 * Redirects requests aimed at BASE_HOST to the base URL that ServiceDiscovery currently returns,
 * taking its scheme and host while keeping the path and query. Requests for other hosts pass
 * through unchanged.
 */
package com.elvelin.felis.core.networking.interceptor

import com.elvelin.felis.base.logger.client
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

class ServiceDiscoveryInterceptor (
    private val serviceDiscovery: ServiceDiscovery,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalHttpUrl = originalRequest.url
        if (originalHttpUrl.host != BASE_HOST) return chain.proceed(originalRequest)
        val appBaseUrl = serviceDiscovery.getAppBaseUrl()
        // A malformed result from getAppBaseUrl, including the empty string it returns when no
        // hosts are set, becomes an IOException. OkHttp then reports it as a failed call and does
        // not crash the app.
        val host = try {
            appBaseUrl.toHttpUrl()
        } catch(e: IllegalArgumentException) {
            throw IOException("Invalid host URL: $appBaseUrl", e)
        }
        val newHttpUrl = originalHttpUrl.newBuilder()
            .scheme(host.scheme)
            .host(host.host)
            .build()
        Timber.client("config").d("Config fetch url: $newHttpUrl")
        return chain.proceed(
            originalRequest
                .newBuilder()
                .url(newHttpUrl)
                .build()
        )
    }

    /**
     * BASE_URL's host equals BASE_HOST, so requests built against it are the ones this interceptor
     * and CommonQueryParamsInterceptor rewrite.
     */
    companion object {
        const val BASE_HOST = "localhost"
        const val BASE_URL = "https://localhost/"
    }
}
