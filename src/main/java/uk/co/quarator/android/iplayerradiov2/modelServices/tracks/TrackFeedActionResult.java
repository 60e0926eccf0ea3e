/*
 * Lists the outcomes of a track feed action; only SUCCESS is defined.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracks;

public enum TrackFeedActionResult {
	SUCCESS;
}
