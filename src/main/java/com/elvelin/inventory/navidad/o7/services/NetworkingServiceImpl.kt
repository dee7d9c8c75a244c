/*
 * Forwards network fetches to ExternalNetworkingService, translating the request type into its own
 * enum. Any NetworkException from that service is rethrown as HttpException carrying the same
 * status code. The caller's URL, optional JSON body, query parameters and headers pass through
 * unchanged, and the returned InputStream is handed back as is.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.felis.core.networking.ExternalNetworkingService
import java.io.InputStream
import javax.inject.Inject

class NetworkingServiceImpl @Inject constructor(
    private val externalNetworkingService: ExternalNetworkingService
) : NetworkingService {
    override suspend fun fetch(
        type: NetworkRequestType,
        url: String,
        jsonBody: String?,
        queryParams: Map<String, String>,
        headers: Map<String, String>
    ): InputStream {
        try {
            return externalNetworkingService.fetch(
                type.toRequestType(),
                url,
                jsonBody,
                queryParams,
                headers
            )
        } catch (panda: ExternalNetworkingService.NetworkException) {
            // A null exception message becomes an empty string, so HttpException always receives a
            // non-null message.
            throw HttpException(panda.statusCode, panda.message ?: "")
        }
    }

    /**
     * This when is used as the return value, so it must cover every NetworkRequestType; adding a
     * new type stops compilation until it is mapped here.
     */
    private fun NetworkRequestType.toRequestType(): ExternalNetworkingService.RequestType {
        return when (this) {
            NetworkRequestType.GET -> ExternalNetworkingService.RequestType.GET
            NetworkRequestType.POST -> ExternalNetworkingService.RequestType.POST
        }
    }
}
