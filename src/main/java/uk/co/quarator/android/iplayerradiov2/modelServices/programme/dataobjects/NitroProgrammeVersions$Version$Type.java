/*
 * Wraps the type strings of one programme version as an array.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroProgrammeVersions$Version$Type {

	public String type[];
	
}
