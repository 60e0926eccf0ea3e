/*
 * Sends each string as an HTTP POST body on one background thread. post returns at once, and
 * requests go out one at a time in submission order. Each request logs the payload with the
 * response code and message, and the writer and connection are closed in finally.
 */
package uk.co.quarator.smpan.metrics.sumo;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpPoster implements Poster {

    private Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void post(final String jsonString, final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection postConnection = null;
                OutputStreamWriter writer = null;

                try {
                    postConnection = (HttpURLConnection) new URL(url).openConnection();
                    postConnection.setDoOutput(true);
                    postConnection.setRequestMethod("POST");

                    writer = new OutputStreamWriter(postConnection.getOutputStream());
                    writer.write(jsonString);
                    writer.flush();

                    // Reading the response code waits for the server's reply, so this log line
                    // comes after the exchange has completed.
                    Log.i("SMP-AN", "Mon: " + jsonString + " " + postConnection.getResponseCode() + postConnection.getResponseMessage());
                } catch (Exception e) {
                    // Failures are ignored.
                } finally {
                    if (writer != null) try {
                        writer.close();
                    } catch (IOException e) {
                    }
                    if (postConnection != null) postConnection.disconnect();
                }

            }
        });
    }
}
