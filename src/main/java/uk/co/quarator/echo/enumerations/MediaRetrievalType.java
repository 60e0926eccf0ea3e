package uk.co.quarator.echo.enumerations;

public enum MediaRetrievalType {

	/**
	 * This enum is used to represent how the media is retrieved.
	 */
	STREAM("stream"), DOWNLOAD("download");

	private final String stringValue;

	private MediaRetrievalType(String toString) {
		stringValue = toString;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
