/*
 * Sends each request synchronously with HttpURLConnection and calls exactly one of the success or
 * error listeners before returning, so a test can assert on the outcome right after the call. Only
 * the request's URL and method are used.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import uk.co.quarator.http.Cancellable;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;

/**
 * A Requester that sends each request at once on the calling thread, for servers on this machine.
 */
final class LoopbackRequester implements Requester {
    @Override
    @SuppressWarnings("unchecked")
    public <T> Cancellable request(Request2<T> request, SuccessListener<T> success, ErrorListener error) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            int status = connection.getResponseCode();
            // Below 400 the body is read from the input stream, and from 400 up from the error
            // stream. The error stream can be null, so the loop checks for that and leaves the
            // body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Response2<T> response = new Response2<T>(body.toByteArray(), status,
                    Collections.<String, String>emptyMap(), (T) body.toByteArray());
            if (status < 400) {
                success.success(response);
            } else {
                // A status of 400 or more goes to the error listener with the status, its message
                // and the full response.
                error.error(new NetworkError(status, connection.getResponseMessage(), response));
            }
        } catch (IOException e) {
            // A failure to connect or read becomes a NetworkError with status -1 and the
            // exception's message.
            error.error(new NetworkError(-1, e.getMessage()));
        }
        // The request has already finished by this point, so the returned Cancellable does
        // nothing.
        return new Cancellable() {
            @Override
            public void cancel() {
            }
        };
    }
}
