/*
 * Holds the agent's process-wide static state and helpers, which the rest of the agent reads
 * directly. A message logs only when logLevel is not NONE and the message level's ordinal is at
 * most the set one; each line gets the package name as a prefix once attachContext has run. The
 * timeouts, configuration, offline and player flags are public statics written by the agent, and
 * createHttpClient reads whatever values are current when it is called. The remaining helpers are
 * stateless conversions of headers, bytes and charsets.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.util.Log;

import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate;
import com.obmelia.drmagent.v2.internal.qos.QosReporter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The agent's shared state and helpers: logging at the configured level, argument checks, the
 * agent's folders, the HTTP client set up from the configuration, the download manager and the
 * QoS reporter.
 */
public final class AgentLog {

    /**
     * Tag checked by initializeLogging against the platform log properties, and used for this
     * class's own debug messages.
     */
    private static final String LOG_TAG = "DRMAgent";

    /**
     * Starts at NONE, so nothing logs until setLogLevel is called with another level.
     */
    private static DRMLogLevel logLevel = DRMLogLevel.NONE;

    /** Package of the application the agent runs in; log lines carry it. */
    private static String packageName;

    /** The agent's live configuration, set when the agent is created. */
    public static DRMAgentConfiguration configuration;

    /** The configured HTTP connection helper; the agent sets all four names together. */
    public static HTTPConnectionHelper httpHelper;
    public static HTTPConnectionHelper httpConnectionHelper;
    public static HTTPConnectionHelper connectionHelper;
    public static HTTPConnectionHelper httpInterceptor;

    /** HTTP timeouts, in seconds. */
    public static int httpTimeout = DRMAgentConfiguration.DEFAULT_HTTP_CONNECTION_TIMEOUT;
    public static int httpDataTimeout = DRMAgentConfiguration.DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT;

    /** In offline mode nothing is downloaded; only cached data is served. */
    public static boolean offlineMode = false;

    /** Whether content plays through the agent's native player. */
    public static boolean nativeEnabled = false;

    /** Whether MP4 content keeps its HTTP cache in memory only. */
    public static boolean manifestOptions = false;

    /** Whether the native proxy is left unstarted. */
    public static boolean bypassNative = false;

    /**
     * Created with the class, so every caller shares one instance for the life of the process.
     */
    public static final DownloadManager downloadManager = new DownloadManager();

    /**
     * One reporter reachable under three names; the aliases are final, so they cannot come to
     * point at different reporters.
     */
    public static final QosReporter qosManager = new QosReporter();
    public static final QosReporter qosCollector = qosManager;
    public static final QosReporter reporter = qosManager;

    private AgentLog() {
    }

    // Logging

    public static void setLogLevel(DRMLogLevel level) {
        // Null maps to NONE, so enabled() never dereferences a null level.
        logLevel = level == null ? DRMLogLevel.NONE : level;
    }

    public static void setLevel(DRMLogLevel level) {
        setLogLevel(level);
    }

    /**
     * Returns the level logging starts from: DEBUG when the platform's log properties enable debug
     * output for the agent's tag, NONE otherwise.
     */
    public static DRMLogLevel initializeLogging() {
        try {
            // The catch falls back to NONE if the platform refuses the tag, so startup never fails
            // over logging.
            return Log.isLoggable(LOG_TAG, Log.DEBUG) ? DRMLogLevel.DEBUG : DRMLogLevel.NONE;
        } catch (RuntimeException e) {
            return DRMLogLevel.NONE;
        }
    }

    private static boolean enabled(DRMLogLevel level) {
        // For example, with logLevel INFO (ordinal 3), WARNING (2) passes and DEBUG (4) does not;
        // at NONE every message is dropped.
        return logLevel != DRMLogLevel.NONE && logLevel.ordinal() >= level.ordinal();
    }

    public static boolean isDebugEnabled() {
        return enabled(DRMLogLevel.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return enabled(DRMLogLevel.INFO);
    }

    public static boolean isVerboseEnabled() {
        return enabled(DRMLogLevel.VERBOSE);
    }

    public static boolean isVerbose() {
        return isVerboseEnabled();
    }

    private static void log(DRMLogLevel level, String tag, String message, Object... args) {
        if (!enabled(level)) {
            return;
        }
        // A trailing Throwable argument is taken as the exception whose stack trace is appended,
        // not as a format argument.
        Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        String text = message;
        // Formatting runs only when arguments other than a trailing Throwable remain; for example,
        // ("x=%d", 5) logs x=5, while ("100%", e) logs the text as is, so a lone percent sign
        // cannot throw.
        if (args.length > (thrown != null ? 1 : 0)) {
            try {
                text = String.format(message, args);
            } catch (RuntimeException e) {
                text = message;
            }
        }
        // VERBOSE and DEBUG messages both go out at the platform's DEBUG priority.
        int priority = level == DRMLogLevel.ERROR ? Log.ERROR : level == DRMLogLevel.WARNING ? Log.WARN
                : level == DRMLogLevel.INFO ? Log.INFO : Log.DEBUG;
        // packageName is null before attachContext and after releaseResources, and lines then
        // carry no prefix.
        String prefix = packageName != null ? "[" + packageName + "] " : "";
        Log.println(priority, tag, prefix + (thrown == null ? text : text + "\n" + Log.getStackTraceString(thrown)));
    }

    /**
     * error, logError and e are the same call under three names, and each level below has such
     * aliases too; all of them go through log, so they filter identically.
     */
    public static void error(String tag, String message, Object... args) {
        log(DRMLogLevel.ERROR, tag, message, args);
    }

    public static void logError(String tag, String message, Object... args) {
        log(DRMLogLevel.ERROR, tag, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        log(DRMLogLevel.ERROR, tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        log(DRMLogLevel.WARNING, tag, message, args);
    }

    public static void logWarn(String tag, String message, Object... args) {
        log(DRMLogLevel.WARNING, tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        log(DRMLogLevel.INFO, tag, message, args);
    }

    public static void logInfo(String tag, String message, Object... args) {
        log(DRMLogLevel.INFO, tag, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        log(DRMLogLevel.INFO, tag, message, args);
    }

    public static void debug(String tag, String message, Object... args) {
        log(DRMLogLevel.DEBUG, tag, message, args);
    }

    public static void logDebug(String tag, String message, Object... args) {
        log(DRMLogLevel.DEBUG, tag, message, args);
    }

    public static void debugFormat(String tag, String message, Object... args) {
        log(DRMLogLevel.DEBUG, tag, message, args);
    }

    // Checks

    /**
     * @throws IllegalArgumentException if the value is null.
     */
    public static void checkParameter(String name, Object value) {
        // For example, checkParameter("uri", null) throws with the message Parameter 'uri' can not
        // be null.
        if (value == null) {
            throw new IllegalArgumentException("Parameter '" + name + "' can not be null");
        }
    }

    public static void checkNotNull(String name, Object value) {
        checkParameter(name, value);
    }

    public static void checkValue(Object value) {
        // Always reports the parameter's name as value, whatever the caller's argument was called.
        checkParameter("value", value);
    }

    // The process the agent runs in

    public static void attachContext(Context appContext) {
        // Only the package name is kept, not the Context itself; the name is read for the log
        // prefix.
        packageName = appContext.getPackageName();
    }

    /**
     * Hands the native agent the HDMI state that the last sticky HDMI broadcast reported, if there
     * is one; later changes arrive through the HDMI receiver.
     */
    public static void attachSystem(Context appContext) {
        // Registering a null receiver returns the current sticky intent without subscribing, so
        // nothing needs unregistering afterwards.
        Intent sticky = appContext.registerReceiver(null, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        if (sticky != null) {
            // A sticky intent without the state extra counts as unplugged.
            DRMAgentNativeBridge.setHDMIState(sticky.getBooleanExtra("state", false));
        }
    }

    public static void releaseResources() {
        // Clears only the log prefix; the level, configuration and shared managers stay as they
        // are.
        packageName = null;
    }

    /** The agent's own folder in the application's files, ending with a separator. */
    public static String getBasePath(Context appContext) {
        // Only builds the path, without creating the folder; getStoragePath creates its own
        // subfolder.
        return new File(appContext.getFilesDir(), "drmagent").getAbsolutePath() + File.separator;
    }

    public static String getStoragePath(Context appContext) {
        File store = new File(getBasePath(appContext), "store");
        // Creates the store folder and any missing parents on each call; an existing folder is
        // left as it is.
        store.mkdirs();
        return store.getAbsolutePath();
    }

    public static String getLibraryDirectory(Context appContext) {
        return appContext.getApplicationInfo().nativeLibraryDir;
    }

    public static String getTempDirectory(Context appContext) {
        return appContext.getCacheDir().getAbsolutePath();
    }

    // Settings read by the content and the players

    public static PlayerType getPlayerType() {
        // Follows nativeEnabled at call time, so a change to the flag affects later calls only.
        return nativeEnabled ? PlayerType.ANDROID_NATIVE : PlayerType.NEXPLAYER;
    }

    /** Strict mode has the platform log disk and network access made on the calling thread. */
    public static void setStrictMode(Boolean strict) {
        // Null and false both leave the current thread policy untouched.
        if (strict != null && strict) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    public static void setDeviceProperties(Map<String, Object> deviceProperties) {
        FeatureGate.setOverrides(deviceProperties);
    }

    // HTTP

    public static boolean isHttpUri(URI uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    public static boolean isRemote(URI uri) {
        return isHttpUri(uri);
    }

    public static boolean isCachingEnabled(URI uri) {
        // Needs both the global cache switch and a remote URI, so local files are never cached
        // through here.
        return CacheHelper.cachingEnabled && isRemote(uri);
    }

    public static HttpClient createHttpClient() {
        // Without a configuration, the client checks certificates in the normal way.
        return createHttpClient(configuration != null && configuration.isHttpsTrustAllSSLCertificates());
    }

    /**
     * A client with the configured timeouts and user agent, on a connection manager of its own
     * socket factories (plain, and TLS with the platform's host name check). When the
     * configuration asks to trust all SSL certificates, the client does so.
     */
    public static HttpClient createHttpClient(boolean trustAllSSLCertificates) {
        // Timeouts are stored in seconds and multiplied into the milliseconds RequestConfig takes;
        // for example, httpTimeout 30 gives 30000 ms for both connecting and waiting on the pool.
        // Redirects are off, so callers see 3xx responses themselves.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(httpTimeout * 1000)
                .setConnectionRequestTimeout(httpTimeout * 1000)
                .setSocketTimeout(httpDataTimeout * 1000)
                .setRedirectsEnabled(false)
                .build();
        // Each client gets its own registry and pooled manager, so two clients never share
        // connections.
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory(trustAllSSLCertificates))
                .build();
        // Cookie management is disabled, so no cookies are stored or sent between requests made
        // with this client.
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
                .setDefaultRequestConfig(requestConfig)
                .disableCookieManagement();
        // Without a configured user agent, the library's default header is sent.
        if (configuration != null && configuration.getUserAgent() != null) {
            builder.setUserAgent(configuration.getUserAgent());
        }
        return builder.build();
    }

    /**
     * Makes sockets for the https scheme by connecting a plain socket first, then layering TLS
     * over it.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        private final boolean trustAll;

        TlsSocketFactory(boolean trustAll) {
            this.trustAll = trustAll;
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // An unconnected plain socket; TLS is only added after connectSocket has connected it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Uses the socket the pool supplies, or a fresh one when none is given.
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // The requested host name, not the resolved address, is passed on, so the host-name
            // check compares against what the caller asked for.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            if (trustAll) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }}, null);
                    factory = sslContext.getSocketFactory();
                } catch (GeneralSecurityException e) {
                    throw new IOException("Could not set up trust of all SSL certificates", e);
                }
            }
            // autoClose true makes closing the TLS socket also close the plain socket under it.
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            // The handshake runs first because the host-name check reads the peer certificate from
            // the finished session.
            ssl.startHandshake();
            if (!trustAll && !HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                // On a mismatch the socket is closed before throwing, so the failed connection
                // does not stay open.
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
            }
            return ssl;
        }
    }

    /**
     * Parses "Name: value" lines into name/value pairs; lines without a colon are skipped.
     */
    public static List<String[]> parseHeaders(String headers) {
        List<String[]> result = new ArrayList<String[]>();
        if (headers == null) {
            return result;
        }
        // Splits on LF or CRLF; for example, "Host: a\r\nX-Id: 7" gives [Host, a] and [X-Id, 7].
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                result.add(new String[]{line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
            }
        }
        return result;
    }

    public static void releaseHttpResources(HttpRequestBase request, HttpResponse response, Closeable stream) {
        // The stream is closed first, then the rest of the entity is consumed, then the connection
        // is released, so a pooled connection goes back with nothing left unread.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // A close failure is only logged at debug level and does not stop the release
                // steps below.
                debug(LOG_TAG, "Error while closing stream: " + e.getMessage());
            }
        }
        if (response != null) {
            EntityUtils.consumeQuietly(response.getEntity());
        }
        if (request != null) {
            request.releaseConnection();
        }
    }

    // Data helpers

    /** The charset a media descriptor's byte order mark names, UTF-8 when it has none. */
    public static String detectCharset(byte[] data) {
        // FF FE is checked before FE FF; the byte order mark stays in data for the caller to skip,
        // and a UTF-8 mark falls through to the UTF-8 default.
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        return "UTF-8";
    }

    /** The value as count big-endian bytes. */
    public static byte[] toBytes(long value, int count) {
        byte[] bytes = new byte[count];
        // Fills from the last byte backwards; for example, toBytes(258, 2) gives {0x01, 0x02}, and
        // a count below 8 drops the high bytes.
        for (int i = count - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /** Big-endian bytes as a value. */
    public static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // More than 8 bytes shift the first ones out of the long; for example, {0x01, 0x02}
            // gives 258.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static void reverse(byte[] bytes) {
        // Swaps in place from both ends; the middle byte of an odd length stays put.
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    public static String hexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase digits per byte; masking with 0xFF makes byte -1 print as ff rather
            // than as a sign-extended value.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** True when every level in the (non empty) selection is audio only. */
    public static boolean isAudioOnly(List<DRMContent.VideoQualityLevel> levels) {
        if (levels.isEmpty()) {
            // An empty list gives false, so an empty selection never counts as audio only.
            return false;
        }
        for (DRMContent.VideoQualityLevel level : levels) {
            if (level.mVideoProfile != DRMContent.VideoProfile.AUDIO_ONLY) {
                // Returns at the first level whose profile is not AUDIO_ONLY.
                return false;
            }
        }
        return true;
    }

    /** Holds a subtitle file while it is read. */
    public static class SubtitleBuffer extends ByteArrayOutputStream {
        public SubtitleBuffer(int size) {
            // Size hints below 32, including zero or negative ones, start at 32 bytes, so a bad
            // hint never makes the constructor throw.
            super(Math.max(size, 32));
        }
    }
}
