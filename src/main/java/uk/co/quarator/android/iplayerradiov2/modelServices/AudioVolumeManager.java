/*
 * Reports the maximum volume and the current music stream volume.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

public interface AudioVolumeManager {

	public int getMaxVolume();

	public int getMusicStreamVolume();

}
