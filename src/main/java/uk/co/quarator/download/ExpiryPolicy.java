package uk.co.quarator.download;

/**
 * 104857600 is 100 * 1024 * 1024. With 150 MB free, a download is accepted only while less than 50
 * MB remain to fetch.
 */
public class ExpiryPolicy implements CachePolicy {
    private StorageInfo storage;

    public ExpiryPolicy(StorageInfo storage) {
        this.storage = storage;
    }

    @Override
    public boolean accepts(Download download) {
        // the remaining bytes must fit while leaving 100 MB free
        return download.getTotalBytes() - download.getBytesDone() < storage.getFreeBytes() - 104857600L;
    }
}
