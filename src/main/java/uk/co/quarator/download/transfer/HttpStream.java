/*
 * Reads an HTTP resource starting at a given byte offset, using a Range request. open must run
 * before read, length or isEof, because it creates the connection and the input stream. read marks
 * end of stream when the underlying read returns -1. close releases the stream and connection and
 * sets both to null, so a second close does nothing more.
 */
package uk.co.quarator.download.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpStream implements Stream {

    private final URL url;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private boolean eof = false;
    private long startOffset;

    public HttpStream(URL uri) {
        this.url = uri;
    }

    @Override
    public long read(byte[] buffer) throws IOException {
        int transferSize = inputStream.read(buffer);
        eof = transferSize == -1;
        return transferSize;
    }

    /**
     * The total is the offset plus the body length. Resuming at 1000 with a 206 response of 4000
     * bytes gives 5000. After the full-body fallback the offset is 0, so the body length alone is
     * the total. An unknown length, which HttpURLConnection reports as -1, makes the total one
     * less than the offset.
     */
    @Override
    public long length() {
        return startOffset + connection .getContentLength();
    }

    @Override
    public boolean isEof() {
        return eof;
    }

    @Override
    public void open(long startOffset) throws IOException {
        this.startOffset  = startOffset;

        connection  = (HttpURLConnection) url.openConnection();
        // The header asks for everything from startOffset to the end; with offset 0 that is the
        // whole resource.
        connection.addRequestProperty("Range", "bytes=" + startOffset + "-");
        inputStream = connection .getInputStream();

        if(inputStream == null) {
            throw new IOException();
        }

        // A server that ignores the range sends the full body, so the bytes already held are skipped.
        if(startOffset > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            long count = startOffset;
            // skip may return zero before the end of the body. A single read then either advances
            // one byte or shows that the body ran out, so each pass either makes progress or
            // throws.
            while(count > 0) {
                long skipped = inputStream.skip(count);
                if(skipped <= 0) {
                    if(inputStream.read() < 0) {
                        throw new IOException("unexpected end of stream");
                    }
                    skipped = 1;
                }
                count -= skipped;
            }
            // the content length now counts the whole body
            this.startOffset = 0;
        }
    }

    @Override
    public void close() {
        if(inputStream != null){
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(connection != null) {
            connection.disconnect();
        }

        inputStream = null;
        connection = null;
    }
}
