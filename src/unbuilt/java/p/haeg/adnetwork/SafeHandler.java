/*
 * Handler bound to the main looper for ThreadType.MAIN and to the current thread's looper
 * otherwise. It reports exceptions and OutOfMemoryError raised while dispatching, handling or
 * sending messages instead of letting them propagate.
 */
package p.haeg.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    public SafeHandler(ThreadType type) {
        super(type == ThreadType.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
        }
        // A failed send returns false, as Handler does for a message it could not queue.
        return false;
    }

}
