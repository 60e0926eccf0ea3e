/*
 * Controls a native local HTTP server that serves mapped content to a player. start hands the SSL
 * flag, buffer sizes, base URL, UUID, port and feature settings to native code, which writes back
 * the port and a handle; stop releases the server through that handle. The native side calls
 * handle for each request: it looks the path up in UrlMapper, asks the installed RequestHandler
 * for content, and converts the ContentResponse into a ResponseHolder. On failure it reports an
 * error through the native bridge and returns null. The lock guards workerThread so that shutdown,
 * which is not synchronized, can interrupt a thread currently inside handle.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.ErrorMapper;
import com.obmelia.drmagent.v2.internal.FeaturesData;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper.MappedEntry;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.RequestHandler.ContentResponse;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProxyClass implements NativeResponseHandler {

    private final int bufferSize;

    private URL baseUrl;

    private FeaturesData features = new FeaturesData();

    /**
     * 0 while no server is running; set from the native configuration after a successful start and
     * zeroed by stop.
     */
    private int handle;

    private boolean localhostOnly = true;

    private URL localUrl;

    public Lock lock = new ReentrantLock();

    /**
     * Sent to native code on every start; after success it holds the port native reported, so a
     * later restart passes that same port.
     */
    private int port = 0;

    private RequestHandler requestHandler;

    /**
     * Once set, handle returns null immediately; only a successful start clears it.
     */
    private boolean shuttingDown;

    private boolean targetBandwidthDisabled = false;

    private final int decryptBufferSizeMultiplier;

    private final UUID uuid;

    /**
     * Enabled from API level HONEYCOMB_MR1 up; it sets both the native configuration flag and the
     * scheme used by resolveUrl.
     */
    private boolean useSSL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

    /**
     * Set by handle for the length of one request and cleared in its finally block; held weakly so
     * a finished thread is not kept alive.
     */
    public WeakReference<Thread> workerThread;

    public ProxyClass(final URL url, final UUID uuid, final int bufferSize, final int decryptBufferSizeMultiplier) {
        super();
        this.baseUrl = url;
        this.uuid = uuid;
        this.bufferSize = bufferSize;
        this.decryptBufferSizeMultiplier = decryptBufferSizeMultiplier;
    }

    /**
     * Not synchronized, so it can run while handle holds the instance monitor. A second call logs,
     * releases the lock and returns without interrupting again.
     */
    public final void shutdown() {
        lock.lock();

        if (shuttingDown) {
            AgentLog.error("ProxyClass", "Shutdown already initiated, will return");
            lock.unlock();
            return;
        }

        shuttingDown = true;

        try {
            if (workerThread != null) {
                final Thread t = workerThread.get();
                if (t != null) {
                    t.interrupt();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The handle is zeroed after stopping, so a repeated stop only logs.
     */
    public final synchronized void stop() {
        if (handle != 0) {
            nativeStopHTTPD(handle);
            handle = 0;
        } else {
            AgentLog.error("ProxyClass", "Stop called but the handle is gone");
        }
    }

    public final synchronized void start() {
        final NativeProxyConfiguration configuration = new NativeProxyConfiguration();

        configuration._useSSL = useSSL;
        configuration._bufferSize = bufferSize;
        configuration._decryptBufferSizeMultiplier = decryptBufferSizeMultiplier;
        configuration._localhostOnly = localhostOnly;
        configuration._url = baseUrl.toString();
        configuration._uuid = uuid.toString();
        configuration._port = port;

        int result = 0;

        // When native code is bypassed, result stays 0 and is mapped through ErrorMapper like any
        // native code.
        if (!AgentLog.bypassNative) {
            result = nativeStartHTTPD(this, configuration, features);
        }

        AgentLog.debug("ProxyClass", "HTTPD result: " + result);

        final DRMError error = ErrorMapper.fromNativeCode(result);

        if (error == DRMError.SUCCESS) {

            // Native code writes the chosen port and server handle back into the configuration
            // object.
            port = configuration._port;
            handle = configuration._handle;

            new StringBuilder().append("HTTPD port: ").append(port);
            new StringBuilder().append("HTTPD handle: ").append(handle);

            shuttingDown = false;
        } else {
            // Only these three errors keep their DRMError; every other failure becomes IO_ERROR.
            switch (error) {
                case PLAYER_VERIFICATION_FAILED:
                    throw new DRMAgentException("Player verification failed", error);

                case NOT_SUPPORTED:
                    throw new DRMAgentException("Feature not supported", error);

                case RAD_PARSE_ERROR:
                    throw new DRMAgentException("Error parsing RAD", error);

                default:
                    throw new DRMAgentException("Could not open content", DRMError.IO_ERROR);
            }
        }
    }

    public final URL resolveUrl(final String target) {
        try {
            if (localUrl == null) {
                final StringBuilder sb = new StringBuilder();

                sb.append(useSSL ? "https" : "http");
                sb.append("://");
                sb.append("127.0.0.1:");
                sb.append(port);
                sb.append('/');

                localUrl = new URL(sb.toString());
            }

            // Normalize target
            final String t = target.indexOf('/') == 0 ? target.substring(1) : target;
            final URL url = localUrl.toURI().resolve(t).toURL();

            new StringBuilder().append("Created URL: ").append(url);

            return url;
        } catch (final Exception e) {
            // Any failure, including a null target or a bad URI, is rethrown unchecked.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized ResponseHolder handle(final String target) throws MalformedURLException {
        ResponseHolder holder = null;

        AgentLog.debug("ProxyClass", "Received request for %s", target);

        // Checked before taking the lock or recording the thread, so a request during shutdown
        // leaves workerThread untouched.
        if (shuttingDown) {
            AgentLog.error("ProxyClass", "Shutting down, will bail");
            return holder;
        }

        lock.lock();

        try {
            // Records the serving thread so shutdown can interrupt it.
            workerThread = new WeakReference<Thread>(Thread.currentThread());
        } finally {
            lock.unlock();
        }

        MappedEntry entry = null;

        try {
            AgentLog.debug("ProxyClass", "Received request for target: " + target);

            // Skip all leading slashes
            int off = 0;

            // Strips every leading slash before adding exactly one: "///seg1.ts" gives off 3 and
            // the key "/seg1.ts", and an empty target gives "/".
            while (target.startsWith("/", off)) {
                off++;
            }

            final StringBuilder sb = new StringBuilder();

            sb.append('/').append(target.substring(off));

            entry = UrlMapper.lookup(sb.toString());

            // An unmapped path is reported to native code as UNEXPECTED_CONTENT_ERROR and yields a
            // null holder.
            if (entry == null) {
                AgentLog.error("ProxyClass", "No URL mapped for target " + sb.toString());
                DRMAgentNativeBridge.nativeErrorCallback(DRMError.UNEXPECTED_CONTENT_ERROR, null);
                return holder;
            }

            holder = new ResponseHolder();

            final long t0 = System.currentTimeMillis();
            final ContentResponse response = requestHandler.getContentResponse(entry);
            final long t1 = System.currentTimeMillis();

            if (response == null) {
                AgentLog.error("ProxyClass", "Null response received from request handler, will null also here");
                return null;
            }

            AgentLog.debug("ProxyClass", "Content response retrieved in %d millisecond(s)", t1 - t0);

            // For handled responses, a byte body takes priority and its array length overrides the
            // reported length. Without a body, the native data reference and release flag are
            // passed on instead, and the lengths keep response.contentLength.
            if (response.handled) {
                holder.mStatus = 200;

                holder.mContentLength = response.contentLength;
                holder.mOriginalContentLength = response.contentLength;
                holder.mIndex = entry.index;
                holder.mBitrate = entry.bitrate;
                holder.mContentType = response.contentType;
                holder.mDataReference = 0;
                holder.mEncrypted = false;
                // When disabled by setFeatures, the target bandwidth is always sent as 0.
                holder.mTargetBandwidth = targetBandwidthDisabled ? 0 : response.targetBandwidth;

                if (response.body != null) {
                    final byte[] body = response.body;

                    holder.mInputStream = new ByteArrayInputStream(body);
                    holder.mOriginalContentLength = body.length;
                    holder.mContentLength = body.length;

                } else {
                    holder.mDataReference = response.dataReference;
                    holder.mReleaseBuffer = response.releaseBuffer;
                }

            } else {
                // An unhandled response without a stream produces a holder with every field at its
                // default, including status 0.
                if (response.stream != null) {
                    holder.mStatus = 200;
                    holder.mInputStream = response.stream;
                    holder.mContentLength = response.contentLength;
                    holder.mOriginalContentLength = response.originalContentLength;
                    holder.mContentType = response.contentType;
                    holder.mEncrypted = response.encrypted;
                    holder.mIndex = entry.index;
                    holder.mBitrate = entry.bitrate;
                }
            }

            if (AgentLog.isVerbose()) {
                AgentLog.debug("ProxyClass", "Status: " + holder.mStatus);
                AgentLog.debug("ProxyClass", "Content Type: " + holder.mContentType);
                AgentLog.debug("ProxyClass", "Content Length: " + holder.mContentLength);
                AgentLog.debug("ProxyClass", "Original Content Length: " + holder.mOriginalContentLength);
                new StringBuilder().append("Encrypted: ").append(holder.mEncrypted);
                new StringBuilder().append("Target Bandwidth: ").append(holder.mTargetBandwidth);
                new StringBuilder().append("Data Reference: ").append(holder.mDataReference);
            }
        } catch (final DRMAgentException e) {
            AgentLog.error("ProxyClass", "DRM exception while handling request: " + e.getMessage(), e);

            // Errors raised while shutting down are not reported; a DRMAgentException without a
            // DRMError is reported as UNEXPECTED_CONTENT_ERROR.
            if (!shuttingDown) {
                final DRMError drmError = e.getDRMError();
                DRMAgentNativeBridge.nativeErrorCallback(drmError == null ? DRMError.UNEXPECTED_CONTENT_ERROR : drmError, null);
            }
            return null;
        } catch (final Throwable e) {
            AgentLog.error("ProxyClass", "Error handling request: " + e.getMessage(), e);
            DRMAgentNativeBridge.nativeErrorCallback(DRMError.UNEXPECTED_CONTENT_ERROR, new URL(entry.url));
            return null;
        } finally {
            // Runs on every exit from the try block, early returns included, so shutdown never
            // interrupts a thread that has already left handle.
            lock.lock();

            try {
                workerThread.clear();
                workerThread = null;
            } finally {
                lock.unlock();
            }
        }

        return holder;
    }

    private native boolean nativeSetPausedState(boolean isPause);

    private native int nativeStartHTTPD(NativeResponseHandler handler, NativeProxyConfiguration configuration, FeaturesData data);

    private native int nativeStopHTTPD(int handle);

    public final void setRequestHandler(final RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public final void setPlaybackPaused(final boolean isPaused) {
        AgentLog.debug("ProxyClass", "Setting playback state to: " + (isPaused ? "paused" : "playing"));
        nativeSetPausedState(isPaused);
    }

    /**
     * The feature values reach native code only through start, so they must be set before it;
     * targetBandwidthDisabled instead takes effect on each later call to handle.
     */
    public final void setFeatures(final boolean monitorBufferUnderruns, final int minBitrate, final int shockThreshold, final boolean bandwidthShockWorkaround, final boolean discreteProfilesWorkaround, final boolean targetBandwidthDisabled) {
        features.setData(monitorBufferUnderruns, minBitrate, shockThreshold, bandwidthShockWorkaround, discreteProfilesWorkaround);
        this.targetBandwidthDisabled = targetBandwidthDisabled;
    }

}
