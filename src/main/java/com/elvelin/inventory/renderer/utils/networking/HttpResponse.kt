package com.elvelin.inventory.renderer.utils.networking

/**
 * Result of a GET made by [Http]: the body (null unless the code is 200) and the HTTP code.
 */
data class HttpResponse(val response: String?, val code: Int)
