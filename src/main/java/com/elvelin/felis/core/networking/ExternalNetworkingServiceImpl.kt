/*
 * Carries out GET or POST calls for other services through the Retrofit RestApi and hands back the
 * raw response stream. fetch switches to the injected dispatcher and routes by request type to get
 * or post, which pick the matching RestApi method. fetch then turns non-successful responses into
 * NetworkException.
 */
package com.elvelin.felis.core.networking

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.felis.core.util.EmptyInputStream
import dagger.Lazy
import java.io.InputStream
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

@FelisScope
internal class ExternalNetworkingServiceImpl @Inject constructor(
	private val restApi: Lazy<RestApi>,
	@DefaultCoroutineDispatcher private val dispatcher: CoroutineDispatcher,
) : ExternalNetworkingService {
	override suspend fun fetch(
		type: ExternalNetworkingService.RequestType,
		url: String,
		jsonBody: String?,
		queryParams: Map<String, String>,
		headers: Map<String, String>
	): InputStream {
		return withContext(dispatcher) {
			val params: MutableMap<String, String> = mutableMapOf()
			params.putAll(queryParams)
			val response = when (type) {
				ExternalNetworkingService.RequestType.GET -> get(url, jsonBody, params, headers)
				ExternalNetworkingService.RequestType.POST -> post(url, jsonBody, params, headers)
			}

			// A successful response without a body yields an EmptyInputStream, so callers always
			// receive a stream.
			if (response.isSuccessful) {
				response.body()?.source()?.inputStream() ?: EmptyInputStream()
			} else {
				// The message prefers the error body text and falls back to the HTTP status
				// message when that body is absent or blank.
				throw ExternalNetworkingService.NetworkException(
					statusCode = response.code(),
					message = response.errorBody()?.string()?.takeIf {
						it.isNotBlank()
					} ?: response.message()
				)
			}
		}
	}

	private suspend fun get(
		url: String,
		jsonBody: String?,
		queryParams: Map<String, String>,
		headers: Map<String, String>
	): Response<ResponseBody> {
		// A GET given a body fails with IllegalStateException from error(), which reaches the
		// caller as that exception, not as a NetworkException.
		if (jsonBody != null) {
			error("Non-body HTTP method cannot contain jsonBody.")
		}
		return restApi.get().get(url, headers, queryParams)
	}

	private suspend fun post(
		url: String,
		jsonBody: String?,
		queryParams: Map<String, String>,
		headers: Map<String, String>
	): Response<ResponseBody> {
		// A body is sent with the application/json media type; without one, the body-less post
		// overload is used.
		if (jsonBody != null) {
			val parsedJson =
				jsonBody.toRequestBody("application/json".toMediaTypeOrNull())
			return restApi.get().post(url, headers, queryParams, parsedJson)
		}

		return restApi.get().post(url, headers, queryParams)
	}
}
