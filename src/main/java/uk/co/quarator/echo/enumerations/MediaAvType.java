package uk.co.quarator.echo.enumerations;

public enum MediaAvType {

	/**
	 * This enum is used to represent the type of media that is being
	 * played/paused and so on.
	 */
	AUDIO("audio"), VIDEO("video");

	private final String stringValue;

	private MediaAvType(String toString) {
		stringValue = toString;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
