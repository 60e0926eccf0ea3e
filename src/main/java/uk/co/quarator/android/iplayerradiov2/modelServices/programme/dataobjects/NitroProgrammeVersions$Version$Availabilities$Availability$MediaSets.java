/*
 * Holds the media set names of one availability, along with a reference back to the availability
 * that owns it, set once through the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroProgrammeVersions$Version$Availabilities$Availability$MediaSets {

	final NitroProgrammeVersions$Version$Availabilities$Availability availability;

	public NitroProgrammeVersions$Version$Availabilities$Availability$MediaSets(
			NitroProgrammeVersions$Version$Availabilities$Availability availability) {
		this.availability = availability;
	}

	public String media_set[];

}
