/*
 * Turns analytics calls into tracking URLs: error and info pick a level, the private send method
 * assembles the URL path from that level and the five fields, and the UrlSink delivers the result.
 */
package bbc.co.uk.mobiledrm.v3.reporting;

import bbc.co.uk.mobiledrm.v3.logging.AnalyticsTracker;
import bbc.co.uk.mobiledrm.v3.logging.UrlSink;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes each event as a path-segment URL and sends it through a UrlSink.
 */
public class ReporterAdapter implements AnalyticsTracker {
    private final UrlSink urlSink;

    public ReporterAdapter(UrlSink urlSink) {
        this.urlSink = urlSink;
    }

    @Override
    public void error(String serviceName, String platform, String id, String event, String info) {
        send(Level.Error, serviceName, platform, id, event, info);
    }

    @Override
    public void info(String serviceName, String platform, String id, String event, String info) {
        send(Level.Info, serviceName, platform, id, event, info);
    }

    /**
     * The path is serviceName/platform/id/event/info. Only info is URL-encoded, so the other
     * fields must already be path-safe.
     */
    private void send(Level level, String serviceName, String platform, String id, String event, String info) {
        try {
            StringBuilder r = new StringBuilder();
            r.append("https://");
            r.append("tracking.example/");
            // The level code is the first path segment after the host; for example error with
            // fields svc, android, 42, play and info "a b" gives
            // e/mobileplatform/mobile/svc/android/42/play/a+b?cb= followed by the current
            // millisecond time.
            r.append(level.code());
            r.append("/");
            r.append("mobileplatform/mobile/");
            r.append(serviceName);
            r.append("/");
            r.append(platform);
            r.append("/");
            r.append(id);
            r.append("/");
            r.append(event);
            r.append("/");
            // A null info leaves an empty last segment, ending the path in a slash.
            if (info != null) {
                r.append(URLEncoder.encode(info, "utf-8"));
            }
            // The timestamp makes each URL unique, so repeated events are not collapsed by
            // caching.
            r.append("?cb=").append(System.currentTimeMillis());
            urlSink.send(r.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private enum Level {
        Error, Info;

        public String code() {
            switch (this) {
                case Error:
                    return "e";
                case Info:
                    return "i";
                // Both constants return above; the default only gives the switch a return on every
                // path.
                default:
                    return "-";
            }
        }
    }
}
