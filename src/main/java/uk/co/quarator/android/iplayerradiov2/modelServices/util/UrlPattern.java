/*
 * Builds a URL by filling placeholders one at a time, without URL-encoding values, in a chainable
 * mutable pattern.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

public final class UrlPattern {

	private String pattern;

	public UrlPattern(final String pattern) {
		this.pattern = pattern;
	}
	
	public UrlPattern replace(final String param, final String value) {
		this.pattern = ConfigParser.replace(pattern, param, value, false);
		return this;
	}
	
	public String build() {
		return this.pattern;
	}
	
}
