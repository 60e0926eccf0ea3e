/*
 * Each label map is turned into a URL on the calling thread, while the request runs on a single
 * worker thread. This fixes each hit's labels at send() time, so later edits to the map cannot
 * change a queued hit. Only the response code is read; the body is ignored.
 */
package uk.co.quarator.echo.delegate.comscore;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * comScore application tag: sends each application event as one GET request to the comScore URL,
 * with the event's labels as query parameters, in order on a background thread. Labels without a
 * value are left out; a failed request is dropped.
 */
public class CSAppTag {

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private String url;

    /**
     * A URL without a scheme, such as the default "scorecardresearch.com", is sent over HTTPS.
     */
    public void setUrl(String url) {
        // Any string containing "://" is kept as given; setUrl() must run before send(), which
        // parses url.
        this.url = url.contains("://") ? url : "https://" + url;
    }

    public void send(Map<String, String> labels) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            if (label.getValue() != null) {
                builder.appendQueryParameter(label.getKey(), label.getValue());
            }
        }
        final String hit = builder.build().toString();

        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
                    // Reading the response code is what makes the request go out; the connection
                    // is then closed.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // dropped, like any other beacon that cannot be delivered
                }
            }
        });
    }
}
