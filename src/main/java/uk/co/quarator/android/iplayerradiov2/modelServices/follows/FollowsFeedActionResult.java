/*
 * Outcome of a follow action; SUCCESS is its only value, so failures travel as exceptions instead.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

public enum FollowsFeedActionResult {
	SUCCESS
}
