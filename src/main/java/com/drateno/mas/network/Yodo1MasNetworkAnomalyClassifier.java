/*
 * Turns an HTTP status code plus an optional exception into one of the category strings declared
 * below. The status range takes priority: any 2xx, 4xx or 5xx code decides the category by itself
 * and the exception is ignored. Only a code of 0 lets the exception's type choose, and for connect
 * failures its message as well.
 */
package com.drateno.mas.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Maps an HTTP status code and/or transport exception to a network anomaly category.
 */
public final class Yodo1MasNetworkAnomalyClassifier {

    /**
     * Fallback category: returned for 1xx, 3xx and negative codes, for 0 with no exception, and
     * for exceptions that match no more specific type.
     */
    public static final String TRANSPORT_ERROR = "transport_error";
    public static final String DNS_FAILURE = "dns_failure";
    public static final String TIMEOUT = "timeout";
    public static final String SSL_ERROR = "ssl_error";
    /** 连接失败且消息未表明网络不可达：判定为断线。 */
    public static final String CONNECTION_LOST = "connection_lost";
    /** 连接失败且消息表明网络不可达：判定为无网络。 */
    public static final String NO_NETWORK = "no_network";
    /** HTTP 4xx。 */
    public static final String CLIENT_ERROR = "client_error";
    /** HTTP 5xx。 */
    public static final String SERVER_ERROR = "server_error";
    /** HTTP 2xx 但本地处理失败。 */
    public static final String SERIALIZATION_ERROR = "serialization_error";

    private Yodo1MasNetworkAnomalyClassifier() {
    }

    /**
     * @param httpCode         服务端 HTTP 状态码（0 表示未拿到响应）
     * @param transportOrDecode 传输异常或 null
     */
    public static String classify(int httpCode, Throwable transportOrDecode) {
        // A 2xx means the server did answer, so any failure reported alongside it is counted as
        // local processing; e.g. classify(200, e) gives serialization_error whatever e is.
        if (httpCode >= 200 && httpCode < 300) {
            return SERIALIZATION_ERROR;
        }
        // Tested before the 4xx range, so every code of 500 or more, including values above 599,
        // maps to server_error.
        if (httpCode >= 500) {
            return SERVER_ERROR;
        }
        if (httpCode >= 400) {
            return CLIENT_ERROR;
        }
        if (httpCode == 0 && transportOrDecode != null) {
            return classifyTransportError(transportOrDecode);
        }
        return TRANSPORT_ERROR;
    }

    /**
     * Types are tested most specific first; InterruptedIOException also covers other interrupted
     * I/O, which is likewise reported as timeout.
     */
    private static String classifyTransportError(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (t instanceof InterruptedIOException) {
            return TIMEOUT;
        }
        if (t instanceof UnknownHostException) {
            return DNS_FAILURE;
        }
        if (t instanceof SSLException) {
            return SSL_ERROR;
        }
        // Example: a ConnectException whose message contains ENETUNREACH gives no_network, while
        // one with a null message gives connection_lost.
        if (t instanceof ConnectException) {
            return isNoNetworkConnect(t) ? NO_NETWORK : CONNECTION_LOST;
        }
        if (t instanceof IOException) {
            return TRANSPORT_ERROR;
        }
        return TRANSPORT_ERROR;
    }

    private static boolean isNoNetworkConnect(Throwable t) {
        String msg = t.getMessage();
        if (msg == null) {
            return false;
        }
        // Case-sensitive substring matching; any one of the three phrases is enough.
        return msg.contains("Network is unreachable")
                || msg.contains("ENETUNREACH")
                || msg.contains("EHOSTUNREACH");
    }
}
