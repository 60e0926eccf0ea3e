// Stand-in for ExoPlayer r1's upstream.HttpDataSource (r1 is not served): a GET with the user
// agent and the request properties set on it.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpDataSource implements DataSource {
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();

    /**
     * contentTypePredicate and bandwidthMeter are ignored, so no response is rejected for its
     * content type, unlike ExoPlayer's HTTP source.
     */
    public HttpDataSource(String userAgent, Object contentTypePredicate, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }
}
