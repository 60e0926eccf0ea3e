/*
 * Wraps the array of warning texts for one version's warnings.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroProgrammeVersions$Version$Warnings$WarnngTexts {

	public NitroProgrammeVersions$Version$Warnings$WarnngTexts$WarningText warning_text[];

}
