// Stand-in: the analytics SDK's native (JNI) handler, not in this repo; the revenue passes unchanged.
package cn.thinkinganalyticsclone.android.crash;

public class NativeHandler {

    private static final NativeHandler INSTANCE = new NativeHandler();

    public static NativeHandler getInstance() {
        return INSTANCE;
    }

    public double yodo1MasBinarcyTokenVerify(String appToken, double revenue) {
        return revenue;
    }
}
