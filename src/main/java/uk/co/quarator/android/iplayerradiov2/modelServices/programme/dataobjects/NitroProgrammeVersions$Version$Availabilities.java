/*
 * Wraps the array of availability windows for one programme version.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroProgrammeVersions$Version$Availabilities {

	public NitroProgrammeVersions$Version$Availabilities$Availability[] availability;

}
