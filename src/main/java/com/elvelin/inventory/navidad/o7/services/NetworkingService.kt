package com.elvelin.inventory.navidad.o7.services

import java.io.InputStream

/**
 * Interface for the networking layer, supporting GET and POST requests.
 */
interface NetworkingService {

    /**
     * Sends either a GET or POST request to the [url] with [queryParams] if given and [headers] and returns
     * an [InputStream] that contains the response data.
     *
     * @param type The type of request to perform, GET or POST
     * @param url The URL to send the request to, including protocol, host and path, but NOT query
     *            params (these can be added via [queryParams])
     * @param jsonBody A JSON String to be used in the request body (if any)
     * @param queryParams A map of query parameters to be appended to the URL
     * @param headers Http headers that are used for the request
     */
    @Throws(HttpException::class, Exception::class)
    suspend fun fetch(
        type: NetworkRequestType,
        url: String,
        jsonBody: String? = null,
        queryParams: Map<String, String> = mapOf(),
        headers: Map<String, String> = mapOf(),
    ): InputStream
}
