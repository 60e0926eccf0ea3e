/*
 * Outcome of a playlister action; SUCCESS is its only value.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.playlister;

public enum PlaylisterFeedActionResult {
	SUCCESS
}
