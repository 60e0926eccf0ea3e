/*
 * Exposes a single string id through getId.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

public interface StringIdSource {
	String getId();
}
