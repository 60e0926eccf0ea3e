/*
 * Records whether a programme version can be downloaded and, when it can be streamed, when that
 * stream expires. A null expiry is the only sign that the version cannot be streamed, so callers
 * must check isStreamable before calling getStreamExpiry.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory;

class CombinedAvailability {

	private final boolean isDownloadable;
	private final Expiry streamExpiry;

	private CombinedAvailability(boolean isDownloadable, Expiry streamExpiry) {
		this.isDownloadable = isDownloadable;
		this.streamExpiry = streamExpiry;
	}

	public static CombinedAvailability createStreamable(Expiry streamExpiry, boolean isDownloadable) {
		return new CombinedAvailability(isDownloadable, streamExpiry);
	}

	public static CombinedAvailability createNotStreamable(boolean isDownloadable) {
		return new CombinedAvailability(isDownloadable, null);
	}

	public boolean isStreamable() {
		return streamExpiry != null;
	}

	public boolean isDownloadable() {
		return isDownloadable;
	}

	public Expiry getStreamExpiry() {
		if (streamExpiry == null) {
			// Throws instead of returning null, so a caller cannot confuse "not streamable" with a
			// stream that never expires.
			throw new IllegalStateException(
					"Expiry is not accessible when combined availability is not streamable");
		}
		return streamExpiry;
	}
}
