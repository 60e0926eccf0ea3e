/*
 * Gson-mapped Nitro version record holding its pid and duration, its version type, the pid and
 * result type of what it is a version of, and optional warning texts that are picked by length.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import com.google.gson.annotations.SerializedName;

public class NitroVersion {
	public String duration;
	public Warning warnings;
	public VersionTypes version_types;
	public String pid;
	public VersionOf version_of;

	public String getVersionPid() {
		return pid;
	}

	public String getVersionOfPid() {
		// Throws if version_of was absent from the JSON; getVersionType likewise needs both
		// version_types and its version_type present.
		return version_of.pid;
	}

	public String getVersionOfType() {
		return version_of.result_type;
	}

	public String getVersionType() {
		return version_types.version_type.id;
	}

	public boolean hasWarning() {
		return warnings != null;
	}

	public String getLongWarning() {
		// Scans warning_text in order and returns the first "long" entry's value, or "" if none;
		// call only when hasWarning is true.
		for (WarningText warningText : warnings.warning_text) if (warningText.length.equals("long")) return warningText.value;
		return "";
	}

	public String getShortWarning() {
		for (WarningText warningText : warnings.warning_text) if (warningText.length.equals("short")) return warningText.value;
		return "";
	}

	public static class VersionType {
		public String id;
	}

	public static class VersionTypes {
		public VersionType version_type;
	}

	static class VersionOf {
		String pid;
		String result_type;
	}

	static class WarningText {
		String length;
		@SerializedName("$")
		String value;
	}

	static class Warning {
		WarningText[] warning_text;
	}
}
