/*
 * Single-method callback that delivers an endpoint result, error details and typed data.
 */
package p.haeg.adnetwork;

public interface ResultCallback2<T> {
    void onResult(EndPointResult endPointResult, String errorDetails, T data);
}
