/*
 * Declares generic Retrofit calls whose whole relative path is supplied per call. encoded = true
 * inserts the path without escaping, so slashes stay as given. Wrapping results in Response lets
 * callers inspect non-2xx replies instead of receiving an exception.
 */
package com.elvelin.felis.core.networking

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface RestApi {
	@GET("{path}")
	suspend fun get(
		@Path(value = "path", encoded = true) path: String,
		@HeaderMap headers: Map<String, String>,
		@QueryMap params: Map<String, String>
	): Response<ResponseBody>

	@POST("{path}")
	suspend fun post(
		@Path(value = "path", encoded = true) path: String,
		@HeaderMap headers: Map<String, String>,
		@QueryMap params: Map<String, String>
	): Response<ResponseBody>

	@POST("{path}")
	suspend fun post(
		@Path(value = "path", encoded = true) path: String,
		@HeaderMap headers: Map<String, String>,
		@QueryMap params: Map<String, String>,
		@Body body: RequestBody
	): Response<ResponseBody>
}
