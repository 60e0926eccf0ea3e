package uk.co.quarator.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Decorator class that throttles the number of validations made for each download.
 * Each validation rejection stops the download queue, so once a download has been accepted
 * the delegate is only asked again after the download has grown by at least 1 MB or has shrunk.
 */
public class ThrottlePolicy implements CachePolicy {
    private final CachePolicy delegate;
    /**
     * Holds the last accepted bytesDone per download id. A rejection removes the entry, so the
     * next call asks the delegate again.
     */
    private final Map<String, Long> lastSizes = new HashMap<String, Long>();

    public ThrottlePolicy(CachePolicy delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized boolean accepts(Download download) {
        if (download.getTotalBytes() == 0) {
            // Unknown length: always ask the delegate
            return delegate.accepts(download);
        }

        String id = download.getId();
        long bytesDone = download.getBytesDone();

        if (lastSizes.containsKey(id)) {
            long lastSize = lastSizes.get(id);
            // Example: accepted at 5,000,000 bytes, the delegate is next asked at 6,048,576 bytes
            // or as soon as the size drops below 5,000,000.
            if (bytesDone >= lastSize && bytesDone - lastSize < /* 1mb */1024 * 1024) {
                // the last size is known and the download has not grown enough
                // to warrant another check
                return true;
            }
        }

        boolean accepted = delegate.accepts(download);
        if (accepted) {
            lastSizes.put(id, bytesDone);
        } else {
            lastSizes.remove(id);
        }
        return accepted;
    }
}
