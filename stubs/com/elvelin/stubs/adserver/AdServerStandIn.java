/*
 * Stand-in: the remote services the SDK talks to (ad config server, RTB server, telemetry collector,
 * tracking endpoints), which cannot be reached here. One small local server, written from the SDK's
 * own callers, that speaks their protocol so the SDK can run end to end on this machine:
 * - https (port 443 by default, a certificate it makes for localhost and the mediation plug-in's host):
 *   GET /rest/sC/v1 answers the ad config kept beside it (adconfig.json, placeholders filled in);
 *   POST /v2/events/{init|failure|lifecycle} takes a compact JWE, decrypts it with the key pair whose
 *   public key the config names (tC.pK) and keeps the JSON;
 * - http on 127.0.0.1 (an ephemeral port, the config's rSU): POST /rtb answers a bid built from the
 *   request (MRAID HTML for banner/interstitial, VAST XML for video) or 204; GET /nurl, /track/*,
 *   /vast/* are recorded; GET /media/ad.wav is a small generated media file.
 * Every request is recorded (requests()) for tests and the example app.
 */
package com.elvelin.stubs.adserver;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AdServerStandIn {

    /** The host name the mediation plug-in hands A11.init; the machine's hosts file points it at 127.0.0.1. */
    public static final String PLUGIN_HOST = "config.drateno.sirius.elvelin.io";
    public static final String CONFIG_PATH = "/rest/sC/v1";
    public static final String TELEMETRY_PATH = "/v2/events/";
    public static final String RTB_PATH = "/rtb";

    private static final String STORE_PASSWORD = "stand-in";
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    /** One request as the stand-in saw it; decrypted holds the JSON of a telemetry JWE. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final String body;
        public final String decrypted;

        Recorded(String method, String path, String query, String contentType, String body, String decrypted) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
            this.decrypted = decrypted;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query)
                    + (decrypted != null ? " " + decrypted : body.isEmpty() ? "" : " " + body);
        }
    }

    private final int requestedHttpsPort;
    private final List<Recorded> recorded = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> creatives = new ConcurrentHashMap<>();
    private final AtomicInteger bidCounter = new AtomicInteger();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;
    private KeyPair telemetryKeys;
    private String configJson;
    private List<String> bidders;
    private volatile boolean noFill;
    private volatile int configStatus = 200;
    private volatile int bidExpirySeconds = 300;

    /** Config and telemetry on https port 443, where the SDK reaches them (HostProvider keeps no port). */
    public AdServerStandIn() {
        this(443);
    }

    /** httpsPort 0 takes a free port. */
    public AdServerStandIn(int httpsPort) {
        this.requestedHttpsPort = httpsPort;
    }

    public synchronized AdServerStandIn start() throws IOException {
        if (http != null) return this;
        SSLContext tls = serverTls();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            telemetryKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException("telemetry key pair", e);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ad-server-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handleHttp);
        http.setExecutor(executor);
        https = bindHttps(new InetSocketAddress(loopback, requestedHttpsPort));
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handleHttps);
        https.setExecutor(executor);
        configJson = readResource("adconfig.json")
                .replace("${RTB_URL}", rtbUrl())
                .replace("${TELEMETRY_URL}", configHostUrl())
                .replace("${TELEMETRY_PUBLIC_KEY}", telemetryPublicKey());
        bidders = new ArrayList<>();
        collectBidders(JSON.fromJson(configJson), bidders);
        http.start();
        https.start();
        return this;
    }

    /** Port 443 is one per machine: a run that finds it taken waits for the other run to stop. */
    private static HttpsServer bindHttps(InetSocketAddress address) throws IOException {
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                return HttpsServer.create(address, 0);
            } catch (java.net.BindException taken) {
                if (System.currentTimeMillis() > end) throw taken;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw taken;
                }
            }
        }
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
    }

    /** The host URL to hand A11.init: https://localhost (with the port when it is not 443). */
    public String configHostUrl() {
        int port = https.getAddress().getPort();
        return "https://localhost" + (port == 443 ? "" : ":" + port);
    }

    /** The RTB server URL the config names (rSU). */
    public String rtbUrl() {
        return httpBase() + RTB_PATH;
    }

    /** The config JSON as served (also usable as the static config of init). */
    public String configJson() {
        return configJson;
    }

    /** true: every RTB request is answered 204 (no fill). */
    public void setNoFill(boolean noFill) {
        this.noFill = noFill;
    }

    /** The exp (seconds a bid stays valid) of the bids answered from now on; 300 unless set. */
    public void setBidExpirySeconds(int seconds) {
        this.bidExpirySeconds = seconds;
    }

    /** The HTTP status of the config answer; 200 serves the config, anything else an empty body. */
    public void setConfigStatus(int status) {
        this.configStatus = status;
    }

    public List<Recorded> requests() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** The recorded requests whose path starts with pathPrefix. */
    public List<Recorded> requests(String pathPrefix) {
        List<Recorded> matching = new ArrayList<>();
        for (Recorded request : requests()) {
            if (request.path.startsWith(pathPrefix)) matching.add(request);
        }
        return matching;
    }

    /** Waits up to timeoutMillis for the count-th request (1-based) whose path starts with pathPrefix. */
    public Recorded awaitRequest(String pathPrefix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Recorded> matching = requests(pathPrefix);
            if (matching.size() >= count) return matching.get(count - 1);
            if (System.currentTimeMillis() > end) return null;
            Thread.sleep(20);
        }
    }

    public void clearRequests() {
        recorded.clear();
    }

    // ---- https: config and telemetry

    private void handleHttps(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange);
            if (path.equals(CONFIG_PATH) && exchange.getRequestMethod().equals("GET")) {
                record(exchange, body, null);
                if (configStatus != 200) {
                    send(exchange, configStatus, null, null);
                } else {
                    send(exchange, 200, "application/json", configJson.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith(TELEMETRY_PATH) && exchange.getRequestMethod().equals("POST")) {
                String decrypted = decrypt(body);
                record(exchange, body, decrypted);
                send(exchange, decrypted != null ? 204 : 400, null, null);
            } else {
                record(exchange, body, null);
                send(exchange, 404, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    private String decrypt(String compactJwe) {
        try {
            JWEObject jwe = JWEObject.parse(compactJwe.trim());
            jwe.decrypt(new RSADecrypter(telemetryKeys.getPrivate()));
            return jwe.getPayload().toString();
        } catch (Exception e) {
            return null;
        }
    }

    private String telemetryPublicKey() {
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(telemetryKeys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        return Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.UTF_8));
    }

    // ---- http: RTB, creatives, media, tracking

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange);
            record(exchange, body, null);
            if (path.equals(RTB_PATH) && exchange.getRequestMethod().equals("POST")) {
                String bid = noFill ? null : bid(body);
                if (bid == null) {
                    send(exchange, 204, null, null);
                } else {
                    send(exchange, 200, "application/json", bid.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/nurl")) {
                String creative = creatives.get(queryValue(exchange, "b"));
                if (creative == null) {
                    send(exchange, 404, null, null);
                } else {
                    send(exchange, 200, "text/plain", creative.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/media/ad.wav")) {
                send(exchange, 200, "audio/wav", wav());
            } else if (path.startsWith("/track/") || path.startsWith("/vast/")) {
                send(exchange, 200, null, null);
            } else {
                send(exchange, 404, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    /** A bid for the request's first impression, or null when it cannot be filled (answered 204). */
    @SuppressWarnings("unchecked")
    private String bid(String requestBody) {
        Map<String, Object> request;
        try {
            request = (Map<String, Object>) JSON.fromJson(requestBody);
        } catch (Exception e) {
            return null;
        }
        List<Object> imps = request == null ? null : (List<Object>) request.get("imp");
        if (imps == null || imps.isEmpty()) return null;
        Map<String, Object> imp = (Map<String, Object>) imps.get(0);
        Map<String, Object> banner = (Map<String, Object>) imp.get("banner");
        Map<String, Object> video = (Map<String, Object>) imp.get("video");
        Map<String, Object> sized = banner != null ? banner : video;
        int width = sized == null ? 0 : number(sized.get("w"));
        int height = sized == null ? 0 : number(sized.get("h"));
        List<Object> formats = banner == null ? null : (List<Object>) banner.get("format");
        if ((width <= 0 || height <= 0) && formats != null && !formats.isEmpty()) {
            width = number(((Map<String, Object>) formats.get(0)).get("w"));
            height = number(((Map<String, Object>) formats.get(0)).get("h"));
        }
        if (width <= 0 || height <= 0) return null;
        String bidder = null;
        Map<String, Object> impExt = (Map<String, Object>) imp.get("ext");
        if (impExt != null) {
            for (String key : impExt.keySet()) {
                if (bidders.contains(key)) {
                    bidder = key;
                    break;
                }
            }
        }
        if (bidder == null && !bidders.isEmpty()) bidder = bidders.get(0);
        if (bidder == null) return null;

        boolean isVideo = banner == null;
        double floor = imp.get("bidfloor") instanceof Number ? ((Number) imp.get("bidfloor")).doubleValue() : 0.0;
        double price = Math.max(floor, 0.0) + 1.5;
        String bidId = "stand-in-bid-" + bidCounter.incrementAndGet();
        String creative = isVideo ? vast(bidId, width, height) : mraid(bidId, width, height);
        creatives.put(bidId, creative);

        Map<String, Object> targeting = new LinkedHashMap<>();
        targeting.put("hb_bidder", bidder);
        targeting.put("hb_cache_id", UUID.randomUUID().toString());
        targeting.put("hb_pb", String.format(java.util.Locale.ROOT, "%.2f", price));
        Map<String, Object> prebid = new LinkedHashMap<>();
        prebid.put("type", isVideo ? "video" : "banner");
        prebid.put("targeting", targeting);
        prebid.put("impressions", List.of(httpBase() + "/track/impression?b=" + bidId));
        prebid.put("client_load_trackers", List.of(httpBase() + "/track/load?b=" + bidId));
        Map<String, Object> bid = new LinkedHashMap<>();
        bid.put("id", bidId);
        bid.put("impid", String.valueOf(imp.get("id")));
        bid.put("price", price);
        bid.put("adm", creative);
        bid.put("nurl", httpBase() + "/nurl?b=" + bidId);
        bid.put("crid", "stand-in-creative");
        bid.put("cid", "stand-in-campaign");
        bid.put("exp", bidExpirySeconds);
        bid.put("w", width);
        bid.put("h", height);
        bid.put("adomain", List.of("example.com"));
        bid.put("ext", Map.of("prebid", prebid));
        Map<String, Object> seatBid = new LinkedHashMap<>();
        seatBid.put("seat", bidder);
        seatBid.put("bid", List.of(bid));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("id", String.valueOf(request.get("id")));
        response.put("bidid", bidId);
        response.put("cur", "USD");
        response.put("seatbid", List.of(seatBid));
        return JSON.toJson(response);
    }

    private String mraid(String bidId, int width, int height) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<script src=\"mraid.js\"></script></head><body style=\"margin:0\">"
                + "<div id=\"ad\" style=\"width:" + width + "px;height:" + height + "px;background:#2a7;color:#fff;"
                + "font:14px sans-serif;display:flex;align-items:center;justify-content:center\" "
                + "onclick=\"mraid.open('" + httpBase() + "/track/click?b=" + bidId + "')\">Stand-in ad "
                + width + "x" + height + "</div></body></html>";
    }

    private String vast(String bidId, int width, int height) {
        String base = httpBase() + "/vast/";
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[] {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "skip", "close", "mute", "unmute", "pause", "resume"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[")
                    .append(base).append(event).append("?b=").append(bidId).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"4.0\"><Ad id=\"" + bidId + "\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Stand-in video</AdTitle>"
                + "<Impression><![CDATA[" + base + "impression?b=" + bidId + "]]></Impression>"
                + "<Error><![CDATA[" + base + "error?b=" + bidId + "]]></Error>"
                + "<Creatives><Creative id=\"1\" adID=\"stand-in-creative\"><Linear><Duration>00:00:01</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "click?b=" + bidId + "]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"audio/wav\" width=\"" + width
                + "\" height=\"" + height + "\"><![CDATA[" + httpBase() + "/media/ad.wav]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** One second of silence, 8 kHz mono 16-bit PCM in a WAV container. */
    private static byte[] wav() {
        int rate = 8000;
        int dataSize = rate * 2;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return wav.array();
    }

    // ---- helpers

    private String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @SuppressWarnings("unchecked")
    private static void collectBidders(Object node, List<String> out) {
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                if (entry.getKey().equals("bCs") && entry.getValue() instanceof Map) {
                    for (String key : ((Map<String, Object>) entry.getValue()).keySet()) {
                        if (!out.contains(key)) out.add(key);
                    }
                } else {
                    collectBidders(entry.getValue(), out);
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) collectBidders(item, out);
        }
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private void record(HttpExchange exchange, String body, String decrypted) {
        recorded.add(new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"), body,
                decrypted));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = AdServerStandIn.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " is not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- certificate and trust

    private static SSLContext serverTls;

    /**
     * Makes the JVM trust the stand-in's certificate now (start() does it too). An OkHttpClient built before
     * this keeps the trust it was built with, so a run whose SDK singletons may be built first calls it early.
     */
    public static void installTrust() throws IOException {
        serverTls();
    }

    /**
     * The server's TLS context, from a key store made with the JDK's keytool and kept in the temp folder, so
     * that every JVM and class loader of a run uses the same certificate. The first call also makes the JVM
     * trust that certificate: a trust store of the JDK's CAs plus it becomes javax.net.ssl.trustStore (what
     * OkHttp's default trust manager reads, on the JDK and on Conscrypt) and the default SSLContext.
     */
    private static synchronized SSLContext serverTls() throws IOException {
        if (serverTls != null) return serverTls;
        File dir = new File(System.getProperty("java.io.tmpdir"), "ad-server-stand-in");
        File keyStoreFile = new File(dir, "server.p12");
        try {
            if (!keyStoreFile.isFile()) {
                dir.mkdirs();
                File made = File.createTempFile("server", ".p12", dir);
                made.delete();
                String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
                Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                        "-ext", "san=dns:localhost,dns:" + PLUGIN_HOST + ",ip:127.0.0.1",
                        "-storetype", "PKCS12", "-keystore", made.getPath(),
                        "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                        .redirectErrorStream(true).start();
                String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
                try {
                    Files.move(made.toPath(), keyStoreFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException madeByAnother) {
                    made.delete();
                }
            }
            KeyStore keys = load(keyStoreFile);

            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            if (cacerts.isFile()) {
                KeyStore defaults = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = new FileInputStream(cacerts)) {
                    defaults.load(in, null);
                }
                for (Enumeration<String> aliases = defaults.aliases(); aliases.hasMoreElements(); ) {
                    String alias = aliases.nextElement();
                    if (defaults.isCertificateEntry(alias)) trust.setCertificateEntry(alias, defaults.getCertificate(alias));
                }
            }
            trust.setCertificateEntry("ad-server-stand-in", keys.getCertificate("stand-in"));
            File trustStoreFile = File.createTempFile("truststore", ".p12", dir);
            trustStoreFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustStoreFile)) {
                trust.store(out, STORE_PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trust);
            SSLContext clientDefault = SSLContext.getInstance("TLS");
            clientDefault.init(null, trustManagers.getTrustManagers(), null);
            SSLContext.setDefault(clientDefault);

            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, STORE_PASSWORD.toCharArray());
            // the first TLS provider: the JDK's, or Conscrypt where a host (Robolectric) put it first, since the
            // JDK's TLS then fails to start (its EC groups come from Conscrypt's EC parameters)
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(keyManagers.getKeyManagers(), null, null);
            serverTls = server;
            return server;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in certificate", e);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }
}
