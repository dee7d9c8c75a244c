/*
 * Runs GET requests over one lazily built OkHttp client, either suspending until the answer
 * arrives or enqueueing with callbacks. Both paths build the same request: a User-Agent header
 * only when one is given, plus an Accept header for any type. Enqueued calls run on Dispatchers.IO
 * through DispatcherExecutorService, so their callbacks arrive on IO threads.
 */
package com.elvelin.inventory.renderer.utils.networking

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request

object Http {
    private val timeout = 10.seconds

    @JvmStatic
    val client: OkHttpClient by lazy {
        // Built on first use and shared by both request paths. Redirects are followed, including
        // ones that switch between HTTP and HTTPS. The connect, read and write phases each get 10
        // seconds (10000 ms).
        OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .readTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .dispatcher(Dispatcher(DispatcherExecutorService(Dispatchers.IO)))
            .build()
    }

    private const val USER_AGENT_KEY = "User-Agent"
    private const val ACCEPT_TYPE_KEY = "Accept"
    private const val ACCEPT_TYPE_VALUE = "*/*"

    @JvmStatic
    suspend fun makeGetRequest(
        url: String,
        userAgent: String? = System.getProperty("http.agent")
    ): HttpResponse {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .get()
                .run {
                    if (userAgent != null) {
                        addHeader(USER_AGENT_KEY, userAgent)
                    } else this
                }
                .addHeader(ACCEPT_TYPE_KEY, ACCEPT_TYPE_VALUE)
                .build()

            // A blocking execute is fine here because the block already runs on Dispatchers.IO,
            // and use closes the response. Only a 200 keeps its body, so a 201 or 304 comes back
            // with its code and a null body.
            client.newCall(request).execute().use { response ->
                val responseCode = response.code
                val responseBody = response.body

                if (responseCode == 200) HttpResponse(responseBody?.string(), responseCode)
                else HttpResponse(null, responseCode)
            }
        }
    }

    @JvmStatic
    fun enqueueGetRequest(
        url: String,
        userAgent: String? = System.getProperty("http.agent"),
        onSuccess: (String) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val request = Request.Builder()
            .url(url)
            .get()
            .run {
                if (userAgent != null) {
                    addHeader(USER_AGENT_KEY, userAgent)
                } else this
            }
            .addHeader(ACCEPT_TYPE_KEY, ACCEPT_TYPE_VALUE)
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                onError(e.message ?: "")
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val responseBody = response.body?.string()
                // Only a 200 with a body calls onSuccess. Anything else, for example a 204, calls
                // onError with the text "Response code is 204".
                if (responseBody != null && response.code == 200) {
                    onSuccess(responseBody)
                } else {
                    onError("Response code is ${response.code}")
                }
            }
        })
    }

    /**
     * Lets Java callers enqueue with just a URL and a user agent. Kotlin default arguments are not
     * visible from Java without JvmOverloads.
     */
    @JvmStatic
    fun enqueueGetRequest(url: String, userAgent: String?) {
        enqueueGetRequest(url, userAgent, {}, {})
    }
}
