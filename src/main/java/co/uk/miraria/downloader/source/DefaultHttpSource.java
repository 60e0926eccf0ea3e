/*
 * Streams an asset over HTTP GET with the Apache client, resuming from the bytes already held.
 * open and getContentLength each create a new client and request and keep the latest request and
 * entity in fields, which close then aborts and drains. A second call therefore replaces what
 * close will release.
 */
package co.uk.miraria.downloader.source;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultHttpSource implements DownloadSource {

    private HttpClient httpClient;
    private HttpEntity httpEntity;
    private HttpGet httpGet;

    @Override
    public InputStream open(DownloadData download, DownloadAssetData downloadAsset) throws IOException {

        this.httpGet = new HttpGet(downloadAsset.getUrl());

        long currentBytes = downloadAsset.getCurrentBytes();

        // With 0 bytes held no Range header is sent; with 1000 held it asks for bytes=1000-, the
        // rest of the file.
        if (currentBytes > 0) {
            httpGet.addHeader("range", "bytes=" + currentBytes + "-");
        }

        this.httpClient = new DefaultHttpClient();

        HttpResponse httpResponse = this.httpClient.execute(httpGet);

        int statusCode = httpResponse.getStatusLine().getStatusCode();

        // Any status outside 200–299 fails the call, so both 206 and 200 pass on.
        if (statusCode < 200 || statusCode >= 300)
            throw new IOException("invalid status code : " + statusCode);

        httpEntity = httpResponse.getEntity();

        InputStream content = httpEntity.getContent();

        // A server that ignores the range sends the full body, so the bytes already held are skipped.
        if (currentBytes > 0 && statusCode != 206)
            skipFully(content, currentBytes);

        return content;

    }

    @Override
    public long getContentLength(DownloadData download, DownloadAssetData downloadAsset) throws IOException {

        // Sends a full GET, not HEAD, and returns only the declared entity length, which is
        // negative when the server gives none.
        this.httpGet = new HttpGet(downloadAsset.getUrl());

        this.httpClient = new DefaultHttpClient();

        HttpResponse httpResponse = this.httpClient.execute(httpGet);

        int statusCode = httpResponse.getStatusLine().getStatusCode();

        if (statusCode < 200 || statusCode >= 300)
            throw new IOException("invalid status code : " + statusCode);

        httpEntity = httpResponse.getEntity();

        return httpEntity.getContentLength();

    }

    /**
     * skip may return 0 before the end of the stream, so one byte is read instead to tell a stall
     * from the end; -1 means the body is shorter than the bytes already held.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0)
                    throw new IOException("unexpected end of stream");
                skipped = 1;
            }
            count -= skipped;
        }
    }

    @Override
    public void close(DownloadData download, DownloadAssetData downloadAsset) throws IOException {

        // Abort drops the connection first, then consumeContent releases the entity.
        if (this.httpGet != null)
            this.httpGet.abort();

        if (this.httpEntity != null)
            this.httpEntity.consumeContent();

    }
}
