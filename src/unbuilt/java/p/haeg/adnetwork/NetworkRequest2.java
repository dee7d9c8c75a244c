/*
 * Describes one HTTP request: method, URL, headers, an optional EventBundle body, a result
 * callback and an enabled flag. Both constructors end in initDefaults, so each request starts with
 * its own header map holding a form-urlencoded content type and gzip content encoding, and with
 * enabled set to true.
 */
package p.haeg.adnetwork;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class NetworkRequest2<T> {
    public final HttpMethod type;
    public final String url;
    public Map<String, String> headers;
    public EventBundle body;
    public ResultCallback3<T> listener;
    public boolean enabled = true;

    /**
     * Equality and hash depend on listener, headers and body. Clearing or changing them while the
     * request sits in a hash-based collection changes its hash.
     */
    public void clearListener() {
        this.listener = null;
    }

    public NetworkRequest2(HttpMethod type, String url, ResultCallback3<T> listener) {
        // Requests built this way have a null body.
        this(type, url, null, listener);
    }

    public NetworkRequest2(HttpMethod type, String url, EventBundle body, ResultCallback3<T> listener) {
        this.type = type;
        this.url = url;
        this.body = body;
        this.listener = listener;
        initDefaults();
    }

    public final void initDefaults() {
        // A new map replaces the old one, so calling this after addHeaders discards the added
        // headers.
        headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Content-Encoding", "gzip");
        enabled = true;
    }

    public ResultCallback3<T> getListener() {
        return listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpMethod getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void addHeaders(Map<String, String> headers, boolean enabled) {
        // Added entries override same-name defaults; for example, passing "Content-type" replaces
        // the form-urlencoded value. The enabled flag is always overwritten, even when the map is
        // empty.
        this.headers.putAll(headers);
        this.enabled = enabled;
    }

    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        // Requires a non-null body, unlike getBodyString, which returns null when there is no
        // body.
        return JsonConverter.encode(body.toJson());
    }

    public String getTypeString() {
        return type.toString();
    }

    public String getBodyString() {
        return body != null ? body.toString() : null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkRequest2<?> that = (NetworkRequest2<?>) o;
        // The enabled flag takes no part in equality or in hashCode.
        return type == that.type && Objects.equals(url, that.url) && Objects.equals(headers, that.headers) && Objects.equals(body, that.body) && Objects.equals(listener, that.listener);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, url, headers, body, listener);
    }
}
