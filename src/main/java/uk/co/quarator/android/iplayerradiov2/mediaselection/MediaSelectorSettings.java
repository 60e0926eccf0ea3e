/*
 * Supplies media set names: streaming requests pass a flag to getProtocolFor, and downloads use
 * getProtocol.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

public interface MediaSelectorSettings {
	String getProtocolFor(boolean isStation);

	String getProtocol();
}
