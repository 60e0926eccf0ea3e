/*
 * Takes a volume fraction; VolumeRamp implements it for the playback monitor.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

interface VolumeTarget {
	void setVolume(float volume);
}
