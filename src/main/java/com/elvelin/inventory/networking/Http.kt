package com.elvelin.inventory.networking

import com.elvelin.felis.core.util.DispatcherExecutorService
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object Http {

    private const val USER_AGENT_KEY = "User-Agent"
    private const val ACCEPT_TYPE_KEY = "Accept"
    private const val ACCEPT_TYPE_VALUE = "*/*"

    /**
     * The default user agent is the http.agent system property; when that property is null, no
     * User-Agent header is sent.
     */
    @JvmStatic
    @Throws(IOException::class)
    suspend fun makeGetRequest(
        url: String,
        userAgent: String? = System.getProperty("http.agent")
    ): HttpResponse = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .get()
            .apply { userAgent?.let { addHeader(USER_AGENT_KEY, it) } }
            .addHeader(ACCEPT_TYPE_KEY, ACCEPT_TYPE_VALUE)
            .build()

        // execute blocks, which is why this runs on Dispatchers.IO, and use closes the response
        // even if reading the body throws. A 404 returns HttpResponse(null, 404), and a 204 is
        // also treated as a failure.
        client.newCall(request).execute().use { response ->
            response.code.let { code ->
                return@withContext if (code == 200) {
                    HttpResponse(
                        jsonResponse = response.body?.string(),
                        status = code
                    )
                } else {
                    HttpResponse(null, code)
                }
            }
        }
    }

    @JvmStatic
    @Throws(
        IOException::class,
        IllegalStateException::class,
        IllegalArgumentException::class
    )
    fun enqueueGetRequest(
        url: String,
        userAgent: String? = System.getProperty("http.agent"),
        onSuccess: (jsonResponse: String) -> Unit = {},
        onError: (errMsg: String) -> Unit = {}
    ) {
        val request = Request.Builder()
            .url(url)
            .get()
            .apply { userAgent?.let { addHeader(USER_AGENT_KEY, it) } }
            .addHeader(ACCEPT_TYPE_KEY, ACCEPT_TYPE_VALUE)
            .build()

        client.newCall(request).enqueue(
            object : Callback {
                // The error message is empty when the IOException has no message.
                override fun onFailure(call: Call, e: IOException) {
                    onError(e.message.orEmpty())
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read before the status is checked, so a 200 with no body reports
                    // "Response code is 200".
                    response.body?.string().let {
                        if (it != null && response.code == 200) {
                            onSuccess(it)
                        } else {
                            onError("Response code is ${response.code}")
                        }
                    }
                }
            }
        )
    }

    @JvmStatic
    @Throws(
        IOException::class,
        IllegalStateException::class,
        IllegalArgumentException::class
    )
    /**
     * This overload takes no callbacks and passes no-op ones, so the request runs and its result
     * is discarded.
     */
    fun enqueueGetRequest(url: String, userAgent: String?) =
        enqueueGetRequest(url, userAgent, {}, {})

    @JvmStatic
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .readTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .dispatcher(Dispatcher(DispatcherExecutorService(Dispatchers.IO)))
            .build()
    }

    /**
     * The timeout is declared after client but is already set when the lazy block first reads it,
     * because that block runs only after the object is initialized.
     */
    private val timeout = 10.toDuration(DurationUnit.SECONDS)
}
