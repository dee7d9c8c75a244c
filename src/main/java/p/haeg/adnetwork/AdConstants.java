/*
 * Shared timeout, retry, progress and delay constants for the ad network code.
 */
package p.haeg.adnetwork;

public class AdConstants {

    public final static Integer BASE_TIMEOUT_MS = 4000;
    /**
     * Six times the base timeout, so 4000 × 6 = 24000 ms.
     */
    public final static Integer LONG_TIMEOUT_MS = BASE_TIMEOUT_MS * 6;
    public final static String STORE_HOST = new StringBuilder("play.google.com").reverse().toString();
    public static final int[] RETRY_DELAYS_MS = {100, 200, 500, 1000, 2000};
    public final static int[] PROGRESS_THRESHOLDS = {0, 10, 10, 20, 30, 50, 75, 100};
    public static final Long DEFAULT_DELAY_MS = 2000L;
}
