package uk.co.quarator.echo.enumerations;

public enum MediaForm {

	/**
	 * This enum is used to represent the type of media that is being played.
	 */
	SHORT("short"), LONG("long");

	private final String stringValue;

	private MediaForm(String toString) {
		stringValue = toString;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
