package uk.co.quarator.echo.enumerations;

/**
 * Each device tracked within echo has an associated "type", these can be set by
 * developers so that each reported message can be segmented within the
 * reporting and analytics consumed.
 */
public enum ApplicationType {

	/**
	 * toString returns these lowercase, hyphenated strings, so renaming a constant does not change
	 * the reported value, but editing a string does.
	 */
	WEB("web"),

	MOBILE_APP("mobile-app"),

	MOBILE_WEB("mobile-web"),

	BIGSCREEN_APP("bigscreen-app"),

	BIGSCREEN_HTML("bigscreen-html"),

	BIGSCREEN_FLASH("bigscreen-flash"),

	RESPONSIVE("responsive");

	private final String stringValue;

	ApplicationType(String toString) {
		stringValue = toString;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
