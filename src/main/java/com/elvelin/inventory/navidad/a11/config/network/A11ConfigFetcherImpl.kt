/*
 * Fetches the inventory config over the network, parses the JSON into InventoryConfig, and reports
 * each outcome on the events flow. fetchConfig lets concurrent callers share one Deferred, guarded
 * by a mutex and cleared when it completes. That Deferred runs fetchConfigInternal, which asks
 * ServiceDiscovery for attempts and calls singleAttempt for each one. It stops at the first
 * success or at the first error that does not point to a bad host. singleAttempt maps HTTP and I/O
 * exceptions to ConfigCode errors, and decode stamps version fields on the result;
 * parseStaticConfig reuses decode for JSON supplied without a network call.
 */
package com.elvelin.inventory.navidad.a11.config.network

import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.`internal`
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.services.HttpException
import com.elvelin.inventory.navidad.o7.services.NetworkRequestType
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.Buffer
import okio.buffer
import okio.source
import timber.log.Timber

class A11ConfigFetcherImpl @Inject constructor(
    private val networking: NetworkingService,
    private val environmentInfo: EnvironmentInfo,
    private val serviceDiscovery: ServiceDiscovery
) : A11ConfigFetcher {
    companion object {
        /**
         * Passed as a path only, so the host is not part of this value.
         */
        const val ENDPOINT_PATH = "/rest/sC/v1"
        const val RAW_CFG_LOG_MARKER = "A11_RAW_CFG_B64:"
        const val RAW_CFG_MAX_BYTES_FOR_LOG = 200 * 1024
    }

    /**
     * Volatile so the fast path in fetchConfig can read it without taking the mutex.
     */
    @Volatile
    private var inFlight: Deferred<SiriusResult<InventoryConfig>>? = null
    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope, and because the fetch runs
     * here rather than in a caller's scope, it keeps going if a waiting caller is cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val inFlightMutex = Mutex()

    private val requestHeaders = mapOf(
        "Accept" to "application/json",
        "Content-Type" to "application/json"
    )

    private val queryParamVariant = "v"

    /**
     * replay = 1 gives late subscribers the last event. If subscribers lag and fill the four
     * slots, tryEmit returns false and that event is dropped.
     */
    override val events = MutableSharedFlow<A11ConfigFetcher.Event>(
        replay = 1,
        extraBufferCapacity = 3
    )

    /** Concurrent callers share a single in-flight fetch. */
    override suspend fun fetchConfig(
        policy: A11ConfigFetcher.FetchPolicy,
        variant: String?
    ): SiriusResult<InventoryConfig> {
        logger().d("ConfigFetcher - fetchConfig - Entry")

        // Lock-free fast path: a caller that sees a running fetch just awaits it, so its own
        // policy and variant are ignored.
        val existing = inFlight
        if (existing != null) {
            val result = existing.await()
            logger().d("ConfigFetcher - fetchConfig - joined inFlight result: $result - Exit")
            return result
        }

        // The null check is repeated under the lock, so two callers that both missed the fast path
        // still start only one async.
        val job = inFlightMutex.withLock {
            inFlight ?: scope.async(start = CoroutineStart.DEFAULT) {
                fetchConfigInternal(policy, variant)
            }.also {
                inFlight = it
                // Runs on success, failure or cancellation, so the next fetchConfig after
                // completion starts a new fetch.
                it.invokeOnCompletion { inFlight = null }
            }
        }

        val result = job.await()
        logger().d("ConfigFetcher - fetchConfig - result: $result - Exit")
        return result
    }

    /**
     * Walks the hosts offered by [ServiceDiscovery], moving on to the next one only for errors that
     * suggest a bad host, with [A11ConfigFetcher.FetchPolicy.immediateRetryDelayMs] between attempts.
     */
    internal suspend fun fetchConfigInternal(
        policy: A11ConfigFetcher.FetchPolicy,
        variant: String?
    ): SiriusResult<InventoryConfig> {
        // Returns without any attempt, so no event is emitted.
        if (HostProvider.hostUrls.isEmpty()) {
            return SiriusResult.Failure(
                SiriusError(ConfigCode.INVALID_HOST_URL)
            )
        }

        // Called once per fetch, before nextAttempt is polled.
        serviceDiscovery.beginAttemptCycle()

        // Starts non-null, so the !! below holds. If nextAttempt is false at once, this
        // FETCH_TIMEOUT is returned with no request made.
        var fallbackError: SiriusResult<InventoryConfig>? = SiriusResult.Failure(
            SiriusError(ConfigCode.FETCH_TIMEOUT)
        )

        while (serviceDiscovery.nextAttempt()) {
            when (val result = singleAttempt(variant)) {
                is SiriusResult.Success -> return result
                is SiriusResult.Failure -> {
                    fallbackError = result
                    // For example, a 503 becomes FETCH_HTTP_ERROR with httpCode "503", which is
                    // eligible, so the loop moves on. A 404 becomes APP_KEY_MISMATCH, and
                    // PARSE_FAILED is not eligible either; both are returned at once.
                    if (!isHostFallbackEligible(result.error)) return result

                    // Also waits after the last eligible failure, before the loop sees that no
                    // attempt remains.
                    delay(policy.immediateRetryDelayMs)
                }
            }
        }

        return fallbackError!!
    }

    /** Errors that indicate the current host may be bad, so the next fallback host should be tried. */
    private fun isHostFallbackEligible(error: SiriusError): Boolean {
        return when (error.code) {
            ConfigCode.FETCH_TIMEOUT,
            ConfigCode.FETCH_FAILED_IO,
            ConfigCode.FETCH_FAILED_UNKNOWN,
            ConfigCode.NO_NETWORK -> true
            // Reads the httpCode string that httpFailure puts in the context. A missing or
            // non-numeric value gives false.
            ConfigCode.FETCH_HTTP_ERROR ->
                error.context["httpCode"]?.toIntOrNull()?.let(::isRetryableHttp) == true
            else -> false
        }
    }

    private suspend fun singleAttempt(variant: String?): SiriusResult<InventoryConfig> {
        // Empty when variant is null; otherwise the single query parameter is "v".
        val query = buildMap<String, String> {
            variant?.let { put(queryParamVariant, it) }
        }

        val stream = try {
            networking.fetch(
                type = NetworkRequestType.GET,
                url = ENDPOINT_PATH,
                queryParams = query,
                headers = requestHeaders
            )
        } catch (e: HttpException) {
            // Caught before Throwable so HTTP responses keep their status code. httpFailure emits
            // its own event.
            return httpFailure(e)
        } catch (t: Throwable) {
            val failure = mapThrowableToError(t)
            events.tryEmit(A11ConfigFetcher.Event.OnFetchFailure(failure.error))
            return failure
        }

        // use closes the stream even if reading or decoding throws. runCatching turns any error
        // there, including a read error, into PARSE_FAILED.
        val result = stream.use { input ->
            runCatching {
                val rawJson = input.source().buffer().readUtf8()
                logRawConfigForDiagnostics(rawJson)
                decode(rawJson)
            }.fold(
                onSuccess = { SiriusResult.Success(it) },
                onFailure = {
                    logger().e(it)
                    SiriusResult.Failure(
                        SiriusError(
                            code = ConfigCode.PARSE_FAILED,
                            throwable = it
                        )
                    )
                }
            )
        }

        if (result is SiriusResult.Success) {
            loggerClient().i("Sirius config fetched.")
        } else {
            loggerClient().i("Sirius config fetch failed.")
        }

        // One event per attempt, so a fetch that tries several hosts can emit several
        // OnFetchFailure events before its final result.
        when (result) {
            is SiriusResult.Success -> events.tryEmit(A11ConfigFetcher.Event.OnFetchSuccess)
            is SiriusResult.Failure -> events.tryEmit(A11ConfigFetcher.Event.OnFetchFailure(result.error))
        }
        return result
    }

    /**
     * For example, 401 becomes APP_KEY_MISMATCH, while 429 and 500 become FETCH_HTTP_ERROR. Both
     * carry httpCode for isHostFallbackEligible.
     */
    private fun httpFailure(e: HttpException): SiriusResult.Failure {
        // Any non-retryable 4xx response is treated as the backend rejecting the appKey.
        val error = if (isFalsAppKeyHttp(e.statusCode)) {
            loggerClient().e(
                "Config fetch failed: appKey rejected by backend (APP_KEY_MISMATCH). " +
                    "Verify SDK appKey matches this app/environment."
            )
            SiriusError(
                code = ConfigCode.APP_KEY_MISMATCH,
                context = mapOfNotNull("httpCode" to e.statusCode.toString(), "httpMessage" to e.message)
            )
        } else {
            SiriusError(
                code = ConfigCode.FETCH_HTTP_ERROR,
                context = mapOfNotNull("httpCode" to e.statusCode.toString(), "httpMessage" to e.message)
            )
        }
        events.tryEmit(A11ConfigFetcher.Event.OnFetchFailure(error))
        return SiriusResult.Failure(error)
    }

    private fun mapThrowableToError(t: Throwable): SiriusResult.Failure {
        // Branch order matters. SocketTimeoutException is an InterruptedIOException, and
        // UnknownHostException and ConnectException are IOExceptions, so each must be matched
        // before the broader IOException branch.
        val error = when (t) {
            is SocketTimeoutException -> SiriusError(ConfigCode.FETCH_TIMEOUT)
            is UnknownHostException, is ConnectException -> SiriusError(ConfigCode.NO_NETWORK)
            is InterruptedIOException, is IOException -> SiriusError(ConfigCode.FETCH_FAILED_IO, throwable = t)
            else -> SiriusError(ConfigCode.FETCH_FAILED_UNKNOWN, throwable = t)
        }
        return SiriusResult.Failure(error)
    }

    /**
     * Emits the same success and failure events as a network fetch, but it bypasses inFlight and
     * has no host fallback.
     */
    override fun parseStaticConfig(json: String): SiriusResult<InventoryConfig> {
        return runCatching { decode(json) }.fold(
            onSuccess = { config ->
                events.tryEmit(A11ConfigFetcher.Event.OnFetchSuccess)
                SiriusResult.Success(config)
            },
            onFailure = { e ->
                logger().e(e)
                val error = SiriusError(
                    code = ConfigCode.PARSE_FAILED,
                    throwable = e
                )
                events.tryEmit(A11ConfigFetcher.Event.OnFetchFailure(error))
                SiriusResult.Failure(error)
            }
        )
    }

    private fun decode(json: String): InventoryConfig {
        // A null parse result is thrown so that callers' runCatching maps it to PARSE_FAILED, like
        // a malformed document.
        val config = Json.parser.fromJson(InventoryConfig::class.java, Buffer().writeUtf8(json))
            ?: throw IllegalStateException("InventoryConfig decoded to null")
        // Set after parsing, so any values for these fields in the JSON are always overwritten.
        config.navidadVersion = "3.2.4"
        config.appVersion = environmentInfo.appVersionName
        return config
    }

    private fun loggerClient(): Timber.Tree = Timber.client("conf")

    private fun logger(): Timber.Tree = Timber.`internal`("conf")

    /**
     * For example, 403 gives true, while 429 and 503 give false.
     */
    private fun isFalsAppKeyHttp(httpCode: Int): Boolean = httpCode in 400..499 && !isRetryableHttp(httpCode)

    // 429 (rate limit) and 425 (too early) are transient/fallback-worthy even though they are 4xx;
    // other 4xx responses indicate a real client error and are not retried.
    private fun isRetryableHttp(httpCode: Int): Boolean =
        httpCode == 429 || httpCode == 425 || httpCode in 500..599

    private fun logRawConfigForDiagnostics(rawJson: String) {
    }
}
