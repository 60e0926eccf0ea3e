/*
 * Top-level result holding an available count and the array of programme versions.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public final class NitroProgrammeVersions {

	public int available;

	public NitroProgrammeVersions$Version version[];
}
