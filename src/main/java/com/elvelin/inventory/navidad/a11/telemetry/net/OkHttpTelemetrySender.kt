/*
 * Posts a JWE string as an application/jose body and reports whether the response was 2xx. It runs
 * the blocking OkHttp call on the injected IO dispatcher. The client is a copy of the injected one
 * with connection-failure retry turned off.
 */
package com.elvelin.inventory.navidad.a11.telemetry.net

import com.elvelin.inventory.navidad.a11.telemetry.logger.internalTelemetry
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import timber.log.Timber

class OkHttpTelemetrySender @Inject constructor(
    client: OkHttpClient,
    @param:IoCoroutineDispatcher private val ioDispatcher: CoroutineDispatcher,
) : TelemetrySender {

    // Disable OkHttp's automatic retry on connection failure.
    private val client: OkHttpClient = client.newBuilder()
        .retryOnConnectionFailure(false)
        .build()

    override suspend fun post(url: String, jweBody: String, unencryptedBody: String): Boolean =
        withContext(ioDispatcher) {
        Timber.internalTelemetry.d("[OkHttpTelemetrySender] sending to $url, body: $unencryptedBody")

        try {
            val request = Request.Builder()
                .url(url)
                .post(jweBody.toRequestBody(MEDIA_TYPE_JOSE))
                .build()

            // use closes the response on both branches; isSuccessful is the value of the block.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Timber.internalTelemetry.d("[OkHttpTelemetrySender] success (${response.code}) for $url, body: $unencryptedBody")
                } else {
                    Timber.internalTelemetry.d("[OkHttpTelemetrySender] failed (${response.code}) for $url, body: $unencryptedBody")
                }
                response.isSuccessful
            }
        } catch (throwable: Throwable) {
            Timber.internalTelemetry.e(throwable, "[OkHttpTelemetrySender] request error for $url, body: $unencryptedBody")
            // Exceptions here come from Request.Builder.url rejecting a bad URL or from execute
            // failing with an IOException. They are logged and turned into false.
            false
        }
    }

    private companion object {
        val MEDIA_TYPE_JOSE = "application/jose".toMediaTypeOrNull()
    }
}
