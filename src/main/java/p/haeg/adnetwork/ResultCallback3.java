/*
 * Receives a request's outcome: success with a typed body, or an error code.
 */
package p.haeg.adnetwork;

public interface ResultCallback3<T> {

	void onSuccess(String url, String message, T body);

	void onError(String url, int code, String message);

}
