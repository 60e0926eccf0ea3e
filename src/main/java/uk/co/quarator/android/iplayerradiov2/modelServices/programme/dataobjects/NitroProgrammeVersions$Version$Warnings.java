/*
 * Holds the warning texts attached to one programme version, if any.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroProgrammeVersions$Version$Warnings {

	public NitroProgrammeVersions$Version$Warnings$WarnngTexts warning_texts;

}
