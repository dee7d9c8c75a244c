/*
 * Answers two reachability questions asynchronously, handing a result string to a callback posted
 * on the main looper. check() asks whether the Internet is reachable by sending HTTP HEAD requests
 * to a region-ordered URL list on one worker thread. checkHost() asks whether a base URL's
 * host:port accepts a TCP connection, on a second worker thread. Both require an active connected
 * network, whose type picks the timeout. Both replay a result for five seconds after computing it,
 * and merge overlapping calls so that one probe answers the initiating callback and every callback
 * queued meanwhile. A shared instance comes from getInstance().
 */
package com.drateno.mas.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

/**
 * Network reachability probe: never blocks the caller — callback is always invoked on the main thread.
 * <ul>
 *   <li>Uses {@link ConnectivityManager#getActiveNetworkInfo()} for transport type (Wi‑Fi vs other vs none).</li>
 *   <li><b>HTTP HEAD only:</b> short-timeout probes to several endpoints; any 2xx/3xx response counts as Internet OK.</li>
 * </ul>
 * Probe order: {@link #buildInternetProbeUrlList(Context)} prepends country-specific endpoints when {@link Yodo1MasRegionDetailHelper}
 * or device locale region matches {@link #INTERNET_PROBE_URLS_BY_COUNTRY}.
 * <p>
 * {@link #checkHost(Context, String, Callback)} performs a TCP connect probe against the host:port
 * derived from the given base URL; any TCP handshake success counts as OK.
 */
public class Yodo1MasNetworkConnectivityChecker {

    private static final String TAG = "[Yodo1MasNetworkConnectivityChecker]";

    /**
     * Values passed to Callback.onResult; the probes in this class produce reachable, timeout or
     * unreachable.
     */
    public static final String RESULT_REACHABLE = "reachable";
    public static final String RESULT_TIMEOUT = "timeout";
    public static final String RESULT_UNREACHABLE = "unreachable";
    public static final String RESULT_UNKNOWN = "unknown";

    /** Short timeout on WiFi for fast feedback. */
    private static final int PROBE_TIMEOUT_WIFI_MS = 2000;
    /** Longer timeout on non-WiFi networks. */
    private static final int PROBE_TIMEOUT_CELLULAR_MS = 5000;

    /** Window during which a cached probe result is replayed instead of probing again. */
    private static final long PROBE_CACHE_VALIDITY_MS = 5_000L;

    /**
     * GP / global (Google Play region): captive-style portal + generic generate_204 anchors.
     */
    private static final String[] INTERNET_PROBE_URLS_GP = {
            "https://captive.apple.com/hotspot-detect.html",
            "https://cp.cloudflare.com/generate_204",
            "https://detectportal.firefox.com/success.txt",
            "https://connectivitycheck.gstatic.com/generate_204",
    };

    /** CN / non-GP baseline: same portal/CDN anchors + Baidu. */
    private static final String[] INTERNET_PROBE_URLS_CN = {
            "https://captive.apple.com/hotspot-detect.html",
            "https://cp.cloudflare.com/generate_204",
            "https://detectportal.firefox.com/success.txt",
            "https://www.baidu.com",
    };

    /**
     * Per-country prefix probes (tried first when region matches).
     */
    private static final Map<String, String[]> INTERNET_PROBE_URLS_BY_COUNTRY = new HashMap<>();

    static {
        // Keys are upper-case country codes, matched after buildInternetProbeUrlList upper-cases
        // the resolved code; each array is put in front of the baseline list in its own order.
        INTERNET_PROBE_URLS_BY_COUNTRY.put("RU", new String[]{"https://ya.ru", "https://yandex.ru"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("IR", new String[]{"https://www.telewebion.com/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("TR", new String[]{"https://www.google.com.tr/generate_204",});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("VN", new String[]{"https://www.google.com.vn/generate_204", "https://vnexpress.net/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("IN", new String[]{"https://www.google.co.in/generate_204", "https://www.flipkart.com/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("ID", new String[]{"https://www.google.co.id/generate_204", "https://www.detik.com/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("BR", new String[]{"https://www.google.com.br/generate_204", "https://www.globo.com/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("KR", new String[]{"https://www.google.co.kr/generate_204", "https://www.naver.com/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("JP", new String[]{"https://www.google.co.jp/generate_204", "https://www.yahoo.co.jp/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("DE", new String[]{"https://www.google.de/generate_204", "https://www.spiegel.de/"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("GB", new String[]{"https://www.google.co.uk/generate_204"});
        INTERNET_PROBE_URLS_BY_COUNTRY.put("FR", new String[]{"https://www.google.fr/generate_204"});
    }

    /**
     * Each executor has one thread, so probes of the same kind run one at a time in submission
     * order, while Internet and TCP probes run independently of each other.
     */
    private final ExecutorService internetProbeExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "MasInternetProbe"));
    private final ExecutorService tcpHostProbeExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "MasTcpHostProbe"));
    /**
     * Bound to the main looper, so every delivered result runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Internet probe cache + coalescing — see {@link #check(Context, Callback)}. */
    private final Object internetCheckLock = new Object();
    /**
     * Read and written only under internetCheckLock; true from the moment a probe is scheduled
     * until its task has collected the waiting callbacks.
     */
    private boolean internetCheckInProgress;
    /**
     * Callbacks that arrived while a probe was running; the task of that probe drains and clears
     * them.
     */
    private final List<Callback> internetCheckPendingCallbacks = new ArrayList<>();
    /**
     * Last probe result, paired with internetCheckCachedAtElapsedMs; the probe task sets both
     * before it clears the in-progress flag.
     */
    private String internetCheckCachedResult;
    /** 未初始化为 0；探测完成后为 {@link SystemClock#elapsedRealtime()}。 */
    private long internetCheckCachedAtElapsedMs;

    /**
     * Per {@code host:port} cache + coalescing for {@link #checkHost(Context, String, Callback)}.
     */
    private final Object tcpHostProbeLock = new Object();
    /**
     * Keyed by "host:port" as built in checkHost; slots are created on first use and are not
     * removed anywhere in this class.
     */
    private final Map<String, TcpHostProbeSlot> tcpHostProbeSlots = new HashMap<>();

    /**
     * Private, so the class is reached only through getInstance().
     */
    private Yodo1MasNetworkConnectivityChecker() {
    }

    /**
     * Receives one of the RESULT_* strings, on the main thread.
     */
    public interface Callback {
        void onResult(String result);
    }

    /**
     * Example: in the GP area with country "de", the two DE URLs come first, then the four GP
     * URLs, six in total; a country missing from the map, or an empty code, leaves just the four
     * baseline URLs.
     */
    private List<String> buildInternetProbeUrlList(Context context) {
        boolean areaGP = Yodo1MasUtils.isAreaGP(context);
        List<String> out = new ArrayList<>();
        out.addAll(Arrays.asList(areaGP ? INTERNET_PROBE_URLS_GP : INTERNET_PROBE_URLS_CN));
        String cc = resolveCountryCode(context);
        if (!TextUtils.isEmpty(cc)) {
            String key = cc.toUpperCase(Locale.US);
            if (INTERNET_PROBE_URLS_BY_COUNTRY.containsKey(key)) {
                out.addAll(0, Arrays.asList(INTERNET_PROBE_URLS_BY_COUNTRY.get(key)));
            }
        }
        return out;
    }

    /**
     * 将探测结果交给调用方：在<strong>主线程</strong>执行。
     */
    private void deliverResultOnMainThread(Callback callback, String value) {
        // Posted even when the caller is already on the main thread, so the callback never runs
        // inside the caller's own stack. An exception from the callback, including the
        // NullPointerException from a null callback, is logged and swallowed.
        mainHandler.post(() -> {
            try {
                callback.onResult(value);
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "Callback onResult exception: " + e.getMessage());
            }
        });
    }

    /**
     * Returns null when the service is missing, there is no active network, or the lookup throws;
     * callers treat null as unreachable.
     */
    private NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                return cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "getActiveNetworkInfo error: " + e.getMessage());
        }
        return null;
    }

    /**
     * @return 0 可达 · 1 超时 · -1 失败或非 HTTP 成功码
     */
    private int httpHeadProbe(String urlStr, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so the result
            // is -1.
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", "MAS-SDK-ConnectivityCheck/1.0");
            int code = conn.getResponseCode();
            // Example: 204 or 302 gives 0; 404 or 503 reads away the error body and gives -1.
            boolean httpOk = (code >= 200 && code < 400);
            if (!httpOk) {
                drainStream(conn.getErrorStream());
            }
            return httpOk ? 0 : -1;
        } catch (SocketTimeoutException e) {
            return 1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only TYPE_WIFI gets 2000 ms; mobile, ethernet and every other type get 5000 ms. The argument
     * must be non-null, which both callers check first.
     */
    private static int probeTimeoutMsForNetwork(NetworkInfo ni) {
        return ni.getType() == ConnectivityManager.TYPE_WIFI
                ? PROBE_TIMEOUT_WIFI_MS
                : PROBE_TIMEOUT_CELLULAR_MS;
    }

    /**
     * Prefers the region helper's country code unless it is empty or "unknown". Otherwise it uses
     * the first configured locale, then the JVM default locale. The result can be an empty string
     * when the chosen locale has no country.
     */
    private String resolveCountryCode(Context context) {
        try {
            Yodo1MasRegionDetail d = Yodo1MasRegionDetailHelper.getInstance().getRegionDetail();
            if (d != null && !TextUtils.isEmpty(d.countryCode) && !"unknown".equals(d.countryCode)) {
                return d.countryCode;
            }
        } catch (Exception ignored) {
        }
        try {
            LocaleListCompat localesCompat = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
            Locale l = localesCompat.isEmpty() ? null : localesCompat.get(0);
            if (l == null) {
                l = Locale.getDefault();
            }
            return l != null ? l.getCountry() : "";
        } catch (Exception e) {
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * In executor: iterate prioritized URLs; first HTTP success wins. No transport → unreachable.
     */
    private String runInternetProbeSync(Context context) {
        // With no active or connected network, this returns unreachable at once without any HTTP
        // traffic.
        NetworkInfo ni = getActiveNetworkInfo(context);
        if (ni == null || !ni.isConnected()) {
            return RESULT_UNREACHABLE;
        }
        int timeout = probeTimeoutMsForNetwork(ni);
        List<String> urls = buildInternetProbeUrlList(context);
        // A -1 moves on to the next URL, but the first timeout ends the loop. Example: for RU on
        // Wi‑Fi, if the first URL is refused and the second answers 200, the result is reachable;
        // a timeout on the first URL returns timeout without trying the rest.
        for (String u : urls) {
            int r = httpHeadProbe(u, timeout);
            if (r == 0) {
                return RESULT_REACHABLE;
            }
            if (r == 1) {
                return RESULT_TIMEOUT;
            }
        }
        // Reached only when every URL failed without timing out.
        return RESULT_UNREACHABLE;
    }

    /**
     * In executor: TCP 3-way handshake to {@code host:port}. Success = HandShake OK, then close.
     */
    private String runTcpHostProbeSync(Context context, String host, int port) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        if (ni == null || !ni.isConnected()) {
            return RESULT_UNREACHABLE;
        }
        int timeout = probeTimeoutMsForNetwork(ni);
        // One attempt only; there is no fallback endpoint.
        int r = tcpConnectProbe(host, port, timeout);
        if (r == 0) {
            return RESULT_REACHABLE;
        }
        if (r == 1) {
            return RESULT_TIMEOUT;
        }
        return RESULT_UNREACHABLE;
    }

    /**
     * @return 0 可达 · 1 超时 · -1 失败（含 DNS/拒绝/异常）
     */
    private int tcpConnectProbe(String host, int port, int timeoutMs) {
        // InetSocketAddress resolves the host name when it is constructed. An unresolved name
        // makes connect throw UnknownHostException, caught below as -1, and the time spent on that
        // lookup is not bounded by timeoutMs.
        Socket socket = null;
        try {
            socket = new Socket();
            // TCP 3-way handshake with bounded connect timeout; no application HTTP traffic.
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            // Reaching here means the handshake completed; the finally block closes the socket
            // straight away.
            return 0;
        } catch (SocketTimeoutException e) {
            return 1;
        } catch (IOException e) {
            Yodo1MasLog.d(TAG, "tcpConnectProbe fail " + host + ":" + port + " — " + e.getMessage());
            return -1;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Internet reachability via HTTP HEAD probes.
     * <p>
     * Cache: {@value #PROBE_CACHE_VALIDITY_MS} ms window — 在此窗口内的重复调用直接回放同一结果。
     * <p>
     * 并发合流：探测执行中（{@link #internetCheckInProgress}）时，后续调用的 callback 只加入等待列表，
     * 不再额外发起探测；探测完成后将最终 result 一次性送达自身 + 等待中的所有 callback。
     */
    public void check(Context context, Callback callback) {
        // Only the application context is captured by the queued task; a null context reports
        // unreachable without probing.
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null) {
            deliverResultOnMainThread(callback, RESULT_UNREACHABLE);
            return;
        }
        // 缓存命中：直接回放。
        if (internetCheckCachedAtElapsedMs != 0L
                && (SystemClock.elapsedRealtime() - internetCheckCachedAtElapsedMs) < PROBE_CACHE_VALIDITY_MS) {
            // A timestamp of 0 means no probe has finished yet. Example: a probe finishing at
            // elapsed 10 000 ms is replayed to calls up to 14 999 ms, and a call at 15 000 ms
            // probes again.
            deliverResultOnMainThread(callback, internetCheckCachedResult);
            return;
        }
        // Only one Internet probe runs at a time; the caller that sets the flag owns the probe,
        // and its callback is delivered first.
        synchronized (internetCheckLock) {
            if (internetCheckInProgress) {
                // 合流：本轮探测结束后统一送达（自身 + 等待列表）。
                internetCheckPendingCallbacks.add(callback);
                return;
            }
            internetCheckInProgress = true;
        }
        // The probe runs on the worker thread, so check() returns before any network traffic.
        internetProbeExecutor.execute(() -> {
            String result;
            try {
                result = runInternetProbeSync(app);
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "Internet probe exception: " + e.getMessage());
                // An unexpected exception during probing is reported as unreachable and is cached
                // like any normal result.
                result = RESULT_UNREACHABLE;
            }
            // The cache is stamped before the flag is cleared, so a call that arrives after the
            // lock below is released finds a fresh cache instead of starting another probe.
            internetCheckCachedResult = result;
            internetCheckCachedAtElapsedMs = SystemClock.elapsedRealtime();
            List<Callback> toDeliver;
            synchronized (internetCheckLock) {
                // The initiating callback goes first, then the waiters in arrival order; the list
                // is copied so that delivery happens outside the lock.
                toDeliver = new ArrayList<>(internetCheckPendingCallbacks.size() + 1);
                toDeliver.add(callback);
                toDeliver.addAll(internetCheckPendingCallbacks);
                internetCheckPendingCallbacks.clear();
                internetCheckInProgress = false;
            }
            // Each callback is a separate main-thread post, and all of them receive the same
            // result string.
            for (Callback c : toDeliver) {
                deliverResultOnMainThread(c, result);
            }
        });
    }

    /**
     * Probe reachability via TCP handshake: host:port taken from {@code baseUrl}; port defaults come from
     * {@link HttpUrl#parse(String)}, e.g. {@code https} without explicit port → 443, {@code http} → 80.
     * Returns {@link #RESULT_REACHABLE} when the handshake completes, then closes immediately.
     * <p>
     * 缓存 + 合流：与 {@link #check(Context, Callback)} 同策略，但按 {@code host:port} 维护槽位。
     */
    public void checkHost(Context context, String baseUrl, Callback callback) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null) {
            deliverResultOnMainThread(callback, RESULT_UNREACHABLE);
            return;
        }
        HttpUrl parsed = HttpUrl.parse(baseUrl);
        if (parsed == null || TextUtils.isEmpty(parsed.host())) {
            Yodo1MasLog.d(TAG, "checkHost: invalid baseUrl=" + baseUrl);
            deliverResultOnMainThread(callback, RESULT_UNREACHABLE);
            return;
        }
        String host = parsed.host();
        int port = parsed.port();
        String hostKey = host + ":" + port;
        // Unlike check(), both the cache test and the in-progress test happen under the lock, per
        // slot.
        synchronized (tcpHostProbeLock) {
            TcpHostProbeSlot slot = tcpHostProbeSlots.get(hostKey);
            if (slot == null) {
                slot = new TcpHostProbeSlot();
                tcpHostProbeSlots.put(hostKey, slot);
            }
            if (slot.cachedAtElapsedMs != 0L
                    && (SystemClock.elapsedRealtime() - slot.cachedAtElapsedMs) < PROBE_CACHE_VALIDITY_MS) {
                deliverResultOnMainThread(callback, slot.cachedResult);
                return;
            }
            if (slot.inProgress) {
                slot.pendingCallbacks.add(callback);
                return;
            }
            // Different host:port keys can be in progress at the same time, but their probes still
            // queue on the single TCP executor.
            slot.inProgress = true;
        }
        tcpHostProbeExecutor.execute(() -> {
            String result;
            try {
                result = runTcpHostProbeSync(app, host, port);
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "TCP host probe exception: " + e.getMessage());
                result = RESULT_UNREACHABLE;
            }
            List<Callback> toDeliver;
            synchronized (tcpHostProbeLock) {
                // With no slot for the key, only the initiating callback is answered and nothing
                // is cached.
                TcpHostProbeSlot slot = tcpHostProbeSlots.get(hostKey);
                if (slot == null) {
                    toDeliver = new ArrayList<>(1);
                    toDeliver.add(callback);
                } else {
                    // Same order as check(): the cache is stamped, the waiters are collected and
                    // the flag is cleared, all in one locked step.
                    slot.cachedResult = result;
                    slot.cachedAtElapsedMs = SystemClock.elapsedRealtime();
                    toDeliver = new ArrayList<>(slot.pendingCallbacks.size() + 1);
                    toDeliver.add(callback);
                    toDeliver.addAll(slot.pendingCallbacks);
                    slot.pendingCallbacks.clear();
                    slot.inProgress = false;
                }
            }
            for (Callback c : toDeliver) {
                deliverResultOnMainThread(c, result);
            }
        });
    }

    /**
     * 通过 {@link Yodo1MasNetwork#resolveMasHostProbeBaseUrl(Context)} 解析 MAS BaseURL，探测 host:port 可达性。
     */
    public void checkMasHost(Context context, Callback callback) {
        // The base URL comes from the resolver on the network class; from there, checkHost's
        // parsing, caching and merging apply.
        checkHost(context, Yodo1MasNetwork.resolveMasHostProbeBaseUrl(context), callback);
    }

    /** 每个 host:port 独立的缓存 + 合流槽。 */
    public static final class TcpHostProbeSlot {
        String cachedResult;
        long cachedAtElapsedMs;
        boolean inProgress;
        final List<Callback> pendingCallbacks = new ArrayList<>();

        private TcpHostProbeSlot() {
        }
    }

    /**
     * Reads to the end of the stream in 256-byte chunks and then closes it, ignoring any I/O
     * error; a null stream does nothing.
     */
    private static void drainStream(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            byte[] buf = new byte[256];
            while (in.read(buf) != -1) {
                // discard
            }
        } catch (IOException ignored) {
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Yodo1MasNetworkConnectivityChecker instance;

    /**
     * Creates the shared instance lazily; the second null check under the class lock stops two
     * threads from each creating their own.
     */
    public static Yodo1MasNetworkConnectivityChecker getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasNetworkConnectivityChecker.class) {
                if (instance == null) {
                    instance = new Yodo1MasNetworkConnectivityChecker();
                }
            }
        }
        return instance;
    }
}
