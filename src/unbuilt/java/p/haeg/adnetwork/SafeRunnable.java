/*
 * Runnable wrapper that runs its task, reports exceptions and OutOfMemoryError other than
 * IllegalStateException, and swallows every other throwable.
 */
package p.haeg.adnetwork;

public class SafeRunnable implements Runnable {

    public Runnable task;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception | OutOfMemoryError e) {
            if (!(e instanceof IllegalStateException)) {
                ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
            }
        } catch (Throwable ignored) {
            // any other error is swallowed as well
        } finally {
            // The task is dropped after the first run; a second run hits a null task, and the
            // resulting NullPointerException is caught and reported.
            task = null;
        }
    }

}
