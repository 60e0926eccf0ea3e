/*
 * Describes one availability window of a version: its status, start and end dates, and the media
 * sets offered in it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import java.util.Date;

public class NitroProgrammeVersions$Version$Availabilities$Availability {

	public String status;
	public Date availability_start;
	public Date availability_end;

	public NitroProgrammeVersions$Version$Availabilities$Availability$MediaSets media_sets;

}
