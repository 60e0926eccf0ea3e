/*
 * Mutable byte counts and time-left value for a download; the setters are package-private, so only
 * code in this package updates them.
 */
package uk.co.quarator.download;

public class DownloadStats {
    private long bytesDone;
    private long bytesTotal;
    private long timeLeft;

    public long getBytesDone() {
        return bytesDone;
    }

    void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * With a zero total, the float division gives NaN or infinity instead of throwing.
     */
    public float getProgress() {
        return (float) bytesDone / bytesTotal;
    }
}
