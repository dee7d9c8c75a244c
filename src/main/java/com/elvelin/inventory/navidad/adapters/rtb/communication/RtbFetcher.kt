/*
 * Does the HTTP work of RTB: it posts the auction request synchronously, and fetches creative
 * markup and fires impression links asynchronously through a TaskExecutorService. fetch maps a
 * missing URL, a failed call, a non-200 code or a parse error to an RtbResponse with an error
 * instead of throwing. fetchCreative and callImpression run the blocking call inside the executor
 * with a 15-second timeout and report through callbacks. Impression calls take the renderer ID,
 * auction data and user agent from the RtbContext.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import androidx.core.net.toUri
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbResponseBody
import com.elvelin.inventory.navidad.core.common.TaskExecutorCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.TaskExecutorServiceContext
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.di.global.NavidadRuntime
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.networking.Http
import com.elvelin.inventory.networking.UserAgent
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class RtbFetcher(private val serverUrl: String?) {

    companion object {
        private const val MEDIA_TYPE = "application/json"
        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_ACCEPT = "Accept"
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val HTML_FETCH_TIMEOUT_MILLIS = 15000L
        private const val QUERY_PARAM_RENDERER_ID = "rI"
        private const val QUERY_AUCTION_DATA = "aD"
    }

    fun fetch(jsonBody: String): RtbResponse {
        // A null or empty serverUrl is rejected first, so the lazy request below always gets a
        // non-empty URL.
        if (serverUrl.isNullOrEmpty()) {
            return RtbResponse(
                error = AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                    errorMessage = "Fetch cannot be invoked since URL is null"
                )
            )
        }

        val reqBody = jsonBody.toRequestBody(MEDIA_TYPE.toMediaTypeOrNull())

        logger().debug("[RTB] Calling url $serverUrl")

        // The request is built lazily on first use inside newCall, so an exception from
        // Request.Builder or the user agent lookup is caught by runCatching and reported as a
        // failed call.
        val request by lazy { Request.Builder()
            .url(serverUrl)
            .post(reqBody)
            .addHeader(
                HEADER_USER_AGENT,
                UserAgent.getUserAgent(NavidadRuntime.applicationContext)
            )
            .addHeader(HEADER_ACCEPT, MEDIA_TYPE)
            .addHeader(HEADER_CONTENT_TYPE, MEDIA_TYPE)
            .build() }

        // Any exception from building or executing the call, such as a timeout or unreachable
        // host, ends here with error OTHER.
        val response = runCatching { Http.client.newCall(request).execute() }
        if (response.isFailure) {
            return RtbResponse(
                error = AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                    errorMessage = "Endpoints did not return 2xx response."
                )
            )
        }

        val responseUnwrapped = response.getOrThrow()

        // Only 200 is parsed. 204 is a no-fill, and every other code, including other 2xx codes,
        // is a generic failure.
        return when (responseUnwrapped.code) {
            200 -> {
                logger().debug("[RTB] Response OK.")
                // A missing body is passed to the parser as an empty string, and any exception
                // from reading or parsing falls to getOrElse.
                runCatching {
                    val responseBody = Json.parser.fromJson(
                        RtbResponseBody::class.java,
                        responseUnwrapped.body?.string() ?: ""
                    )
                    responseUnwrapped.close()

                    RtbResponse(adData = responseBody)
                }.getOrElse {
                    RtbResponse(
                        error = AdRequestError(
                            adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                            errorMessage = "Http returned correct response, but JSON parsing failed."
                        )
                    )
                }
            }

            // Only the 204 case sets errorCode, here "204", alongside NO_FILL.
            204 -> RtbResponse(
                error = AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                    errorMessage = "Http response code: 204 - no content.",
                    errorCode = responseUnwrapped.code.toString()
                )
            )

            else -> {
                logger().debug("[RTB] Http call to $serverUrl ended with code ${responseUnwrapped.code}.")
                responseUnwrapped.close()

                RtbResponse(
                    error = AdRequestError(
                        adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                        errorMessage = "Http call ended with code ${responseUnwrapped.code}"
                    )
                )
            }
        }
    }

    /**
     * Downloads creative markup from url on the executor and reports the outcome to
     * creativeFetchCallback.
     */
    fun fetchCreative(
        url: String,
        creativeFetchCallback: CreativeFetchCallback,
        taskExecutorService: TaskExecutorService
    ) {
        taskExecutorService.executeTask(
            {
                val request = Request.Builder().url(url).build()
                val response =
                    Http.client.newCall(request).execute()

                // A non-2xx response is closed and yields null, and a 2xx response without a body
                // also yields null; onComplete reports both as a failure.
                if (response.isSuccessful) {
                    response.body?.string()
                } else {
                    response.close()
                    null
                }
            },
            callback = object : TaskExecutorCallback<String?> {
                override fun onComplete(
                    result: String?,
                    context: TaskExecutorServiceContext?
                ) {
                    if (result != null) {
                        creativeFetchCallback.onCreativeFetchSuccess(result)
                    } else {
                        creativeFetchCallback.onCreativeFetchFailure("Response body is null")
                    }
                }

                override fun onFailure(
                    throwable: Throwable?,
                    context: TaskExecutorServiceContext?,
                    error: SiriusError?
                ) {
                    // A throwable without a message is reported as an empty string.
                    creativeFetchCallback.onCreativeFetchFailure(throwable?.localizedMessage ?: "")
                }

                override fun onTimeout(context: TaskExecutorServiceContext?) {
                    creativeFetchCallback.onCreativeFetchFailure("Fetch timeout.")
                }
            },
            timeoutMillis = HTML_FETCH_TIMEOUT_MILLIS,
            context = null
        )
    }

    /**
     * Starts one separate executor task per link, in list order, all reporting to the same
     * taskExecutorCallback; an empty list sends nothing.
     */
    fun callImpressions(
        impressionLinks: List<String>,
        rtbContext: RtbContext,
        taskExecutorCallback: TaskExecutorCallback<Response>,
        taskExecutorService: TaskExecutorService
    ) {
        for (impressionLink in impressionLinks) {
            logger().debug("Impression call started for imp link: $impressionLink")
            callImpression(impressionLink, rtbContext, taskExecutorCallback, taskExecutorService)
        }
    }

    private fun callImpression(
        url: String,
        rtbContext: RtbContext,
        taskExecutorCallback: TaskExecutorCallback<Response>,
        taskExecutorService: TaskExecutorService
    ) {
        // The link is stored in the task context under key_url, which lets the shared callback
        // match a result to its impression.
        val contextData = HashMap<String, Any>()
        contextData["key_url"] = url

        taskExecutorService.executeTask(
            {
                // Renderer ID and auction data are appended only when they are non-null and
                // non-empty; for example, rendererId "r1" with an empty auctionData adds just
                // rI=r1 to the link's query.
                val uri = url.toUri()
                val uriBuilder = uri.buildUpon()
                rtbContext.rendererId?.takeIf { it.isNotEmpty() }?.let {
                    uriBuilder.appendQueryParameter(QUERY_PARAM_RENDERER_ID, it)
                }
                rtbContext.auctionData?.takeIf { it.isNotEmpty() }?.let {
                    uriBuilder.appendQueryParameter(QUERY_AUCTION_DATA, it)
                }

                // The User-Agent header comes from rtbContext and is left out when that is null,
                // unlike fetch, which always sets it.
                val request = Request.Builder()
                    .url(uriBuilder.build().toString())
                    .apply { rtbContext.userAgent?.let { addHeader(HEADER_USER_AGENT, it) } }
                    .build()

                // The raw Response is the task result, so reading and closing it is up to
                // taskExecutorCallback.
                Http.client.newCall(request).execute()
            },
            callback = taskExecutorCallback,
            timeoutMillis = HTML_FETCH_TIMEOUT_MILLIS,
            context = TaskExecutorServiceContext(contextData)
        )
    }
}
