/*
 * Receives messages that the page posts on the channel opened by
 * `AdWebViewBridge.scheduleCreatePorts`. Empty data and the "ge_response" handshake are dropped;
 * other data goes off-thread to the controller's `checkMessageFeatures`, only while both the
 * controller and the listener are still set.
 */
package p.haeg.adnetwork;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import java.lang.ref.WeakReference;

public class MessageListener extends WebMessagePort.WebMessageCallback {

    public final AdWebViewBridge bridge;

    public MessageListener(AdWebViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(WebMessagePort port, WebMessage message) {
        try {
            if (message != null &&
                    !ViewUtils.isEmpty(message.getData()) &&
                    !message.getData().equalsIgnoreCase("ge_response")) {

                String data = message.getData();
                TaskExecutor.getInstance().submit(new DelayedAction(() -> {
                    if (AdWebViewBridge.getAdController(bridge) != null && AdWebViewBridge.getListener(bridge) != null) {
                        AdWebViewBridge.getAdController(bridge).checkMessageFeatures(new WeakReference<>(AdWebViewBridge.getWebView(bridge)), AdWebViewBridge.getListener(bridge).isBiddingEnabled(), data);
                    }
                }));
            }
        } catch (Exception e) { }
    }
}
