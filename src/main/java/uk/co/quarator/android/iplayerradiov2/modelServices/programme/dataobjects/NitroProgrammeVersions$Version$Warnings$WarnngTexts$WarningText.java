/*
 * One warning text: Gson fills value from the JSON key "$", and length names its variant.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import com.google.gson.annotations.SerializedName;

public class NitroProgrammeVersions$Version$Warnings$WarnngTexts$WarningText {

	public String length;
	@SerializedName("$")
	public String value;

}
