/*
 * Holds the latest byte counts of a download and turns them into a whole-number percentage.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

public final class DownloadProgress {
	private long bytesDone;
	private long bytesTotal;

	public void setProgress(long bytesDone, long bytesTotal) {
		this.bytesDone = bytesDone;
		this.bytesTotal = bytesTotal;
	}

	public int getPercent() {
		// Rounds down: 512 of 2048 bytes gives 25; a zero or negative total gives 0.
		return bytesTotal <= 0 ? 0 : (int) ((bytesDone * 100) / bytesTotal);
	}
}
