/*
 * Declares the operations a bridge offers over an Android WebView: attaching it, sending text or
 * JSON messages, checking a set of feature names, lifecycle calls (start, stop, pause, resume,
 * clear) and running script.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public interface WebViewBridge {

    /**
     * Every method that names a WebView takes it through a WeakReference, so the parameter alone
     * does not stop the view from being garbage collected.
     */
    void attachWebView(WeakReference<WebView> webViewWeakReference);

    void sendMessage(WeakReference<WebView> webViewWeakReference, String message, boolean forceReset);

    void sendJson(WeakReference<WebView> webViewWeakReference, boolean forceReset, String jsonObject) throws JSONException;

    boolean checkFeatures(WeakReference<WebView> webViewWeakReference, boolean forceReset, Set<String> featuresList);

    boolean checkJsonFeatures(WeakReference<WebView> webViewWeakReference, boolean forceReset, JSONArray featuresList) throws JSONException;

    void start();

    void stop();

    void pause();

    void resume();

    void clear();

    void evaluateScript(String js);
}
