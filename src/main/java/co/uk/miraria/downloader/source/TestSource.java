/*
 * Simulates a download source from files in the app's assets, with delays on open and close, a
 * total stream time and a forced failure. open sleeps, opens the asset named by the asset's URL,
 * skips the bytes already held and wraps the stream so that read(byte[]) paces itself to spread
 * the asset's content length over the given time. Once the error delay has passed after the first
 * array read, every array read throws. A value of -1 turns off each delay, time or error.
 */
package co.uk.miraria.downloader.source;

import android.content.Context;
import android.content.res.AssetManager;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.util.SpinSleep;

import java.io.IOException;
import java.io.InputStream;

/**
 * This utility class can be configured in different ways to simulate throttled or failing connections
 *
 * If {@link #clearError()} is not called any error set on the connection will continually be thrown.
 *
 */
public class TestSource implements DownloadSource {

    private long closeDelay;
    private long openDelay;

    /**
     * The time, in milliseconds, it should take to open and stream the asset
     */
    private final long time;

    /**
     * The error delay, in milliseconds.
     *
     * For example, if set to 1000, any input stream open for time will consistently error a short time (give or take a few milliseconds) after the 1000 millisecond mark.
     */
    private long errorDelay;

    private Context context;

    public TestSource(Context context, long time) {
        // An error delay of -1 means the stream never fails.
        this(context,time,-1L);
    }

    public TestSource(Context context, long time, long errorDelay) {
        this(context,time,errorDelay,-1L,-1L);
    }

    public TestSource(Context context, long time, long errorDelay, long openDelay, long closeDelay) {

        this.context = context;

        this.openDelay = openDelay;

        this.closeDelay = closeDelay;

        this.time = time;

        this.errorDelay = errorDelay;

    }

    public void clearError() {
        // Affects only streams opened after this call, because each wrapper copies errorDelay when
        // it is built.
        this.errorDelay = -1L;
    }

    @Override
    public InputStream open(DownloadData download, DownloadAssetData downloadAsset) throws IOException {

        if (openDelay != -1) {

            try {
                // An interruption ends the sleep early and is ignored.
                Thread.sleep(openDelay);
            } catch (InterruptedException ex) {}

        }

        AssetManager am = context.getAssets();

        InputStream assetInputStream = am.open(downloadAsset.getUrl());

        if (downloadAsset.getCurrentBytes() > 0)
            assetInputStream.skip(downloadAsset.getCurrentBytes());

        // The length comes from the asset record, not from getContentLength, which here returns 0.
        return new InputStreamTestWrapper(assetInputStream, downloadAsset.getContentLength(), this.time, this.errorDelay);

    }

    @Override
    public long getContentLength(DownloadData download, DownloadAssetData downloadAsset) throws IOException {
        return 0;
    }

    @Override
    public void close(DownloadData download, DownloadAssetData downloadAsset) throws IOException {

        if (closeDelay != -1) {
            try {
                Thread.sleep(closeDelay);
            } catch (InterruptedException ex) {}
        }

    }

    private class InputStreamTestWrapper extends InputStream {

        private static final int STEPS_MINIMUM = 10;

        private InputStream inputStream;
        private long contentLength;
        private long time;
        private SpinSleep sleep;
        private long readDelay;
        private long errorDelay;
        private long errorTime;
        private int bufferSize;

        public InputStreamTestWrapper(InputStream inputStream, long contentLength, long time, long errorDelay) {

            this.inputStream = inputStream;
            this.contentLength = contentLength;
            this.time = time;

            sleep = new SpinSleep();

            this.readDelay = -1L;

            // Rejects an error that could not fire before the stream time runs out, for example
            // errorDelay 1000 with time 1000.
            if (errorDelay != -1 && this.time != -1 && errorDelay >= this.time)
                throw new IllegalArgumentException("error delay exceeds the overall stream time");

            this.errorDelay = errorDelay;

            this.errorTime = -1L;

        }

        @Override
        public int read(byte[] b) throws IOException {

            // Pacing is worked out once, on the first array read, from that array's length.
            if (readDelay == -1 && time != -1) {

                bufferSize = b.length;

                long steps = contentLength / bufferSize;

                // shrink the read size until the stream takes at least STEPS_MINIMUM reads
                while (steps < STEPS_MINIMUM) {
                    // Example: contentLength 40,000 with an 8192-byte array gives 4 steps, then
                    // 4096 gives 9, then 2048 gives 19; time 5000 then yields a readDelay of 263
                    // ms.
                    bufferSize = bufferSize / 2;
                    steps = contentLength / bufferSize;
                }

                readDelay = time / steps;

            }

            if (errorTime == -1 && errorDelay != -1) {

                long currentTime = System.currentTimeMillis();

                // The error clock starts at the first array read, not at open.
                errorTime = errorDelay + currentTime;

            }

            // Once the error time has passed, this throws on every later array read until the
            // stream is replaced.
            if (errorTime != -1 && errorTime < System.currentTimeMillis()) {
                throw new IOException("connection error of some kind");
            }

            // Reads at most bufferSize bytes, which may be fewer than b holds; InputStream's
            // default read(b,off,len) loops over the single-byte read below.
            int result = read(b,0,bufferSize);

            try {
                // Pausing after each array read makes the steps reads together take about time.
                sleep.sleep(readDelay);
            } catch (InterruptedException e) {

            }

            return result;

        }

        @Override
        public int read() throws IOException {
            // Single-byte reads go straight through, with no pacing or error check.
            return inputStream.read();
        }

    }
}
