/*
 * Describes one programme version: its pid, types, availability windows, warnings and duration,
 * and reads out its short warning text.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroProgrammeVersions$Version {

	public String pid;
	public NitroProgrammeVersions$Version$Type types;
	public NitroProgrammeVersions$Version$Availabilities availabilities;
	public NitroProgrammeVersions$Version$Warnings warnings;
	public String duration;
	
	public boolean hasWarning() {
		return warnings != null;
	}
	
	public String getShortWarning() {
		// Expects warnings to be non-null, as hasWarning checks, and returns the value of the
		// first entry whose length is "short", or an empty string if there is none.
		if (warnings.warning_texts != null && warnings.warning_texts.warning_text != null) {
			for (NitroProgrammeVersions$Version$Warnings$WarnngTexts$WarningText entry : warnings.warning_texts.warning_text) {
				if ("short".equals(entry.length)) {
					return entry.value;
				}
			}
		}
		return "";
	}

}
