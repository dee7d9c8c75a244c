package com.elvelin.inventory.networking

/**
 * Result of [Http.makeGetRequest]: the body of a 200 response (null otherwise) and the HTTP status.
 */
data class HttpResponse(val jsonResponse: String?, val status: Int)
