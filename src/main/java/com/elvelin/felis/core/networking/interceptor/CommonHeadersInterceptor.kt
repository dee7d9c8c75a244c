/*
 * Sets Content-Type and User-Agent on each request this interceptor sees, keeping values the
 * request already carries and filling gaps with defaults.
 */
package com.elvelin.felis.core.networking.interceptor

import com.elvelin.felis.core.info.EnvironmentInfo
import okhttp3.Interceptor
import okhttp3.Response

class CommonHeadersInterceptor(
    private val environmentInfo: EnvironmentInfo,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequestBuilder = request.newBuilder()
        // The body's media type wins, then an existing header, then application/json, so a
        // bodyless GET still gets a JSON Content-Type.
        val contentType = request.body?.contentType()?.toString()
        ?: request.headers["Content-Type"]
        ?: "application/json"
        newRequestBuilder.header("Content-Type", contentType)
        val userAgent = request.headers["User-Agent"] ?: environmentInfo.userAgentName
        newRequestBuilder.header("User-Agent", userAgent)
        return chain.proceed(newRequestBuilder.build())
    }
}
