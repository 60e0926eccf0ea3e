/*
 * Exposes a single string value through getValue.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

public interface ValueSource {
	String getValue();
}
