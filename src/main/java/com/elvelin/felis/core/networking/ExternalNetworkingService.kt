package com.elvelin.felis.core.networking

import java.io.InputStream

/**
 * Public business layer networking service for FELIS services to perform external API calls.
 */
interface ExternalNetworkingService {
	enum class RequestType {
		GET, POST
	}

	/**
	 * Carries the HTTP status code so callers can branch on it rather than on the message.
	 */
	class NetworkException(val statusCode: Int, message: String) : Exception(message)

	/**
	 * Performs a request to the given url and returns its response
	 */
	@Throws(NetworkException::class)
	suspend fun fetch(
		type: RequestType,
		url: String,
		jsonBody: String?,
		queryParams: Map<String, String>,
		headers: Map<String, String>
	): InputStream
}
