/*
 * Gson-mapped shape of a Nitro response whose results hold items that each carry a pid and
 * optional warning texts. Callers check hasItems before getFirstResultsItem, then hasWarning on
 * the item before reading its long or short text.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class NitroProgrammeWarning {
	public Nitro nitro;

	/**
	 * Reads index 0 directly, so a null link in the chain or an empty items array throws here;
	 * guard the call with hasItems.
	 */
	public Item getFirstResultsItem() {
		return nitro.results.items[0];
	}

	public boolean hasItems() {
		return nitro != null &&
				nitro.results != null &&
				nitro.results.items != null &&
				nitro.results.items.length > 0;
	}

	public static class Nitro {
		public Results results;
	}

	public static class Results {
		public Item[] items;
	}

	public static class Item {
		public Warning warnings;
		public String pid;

		public String getVPid() {
			return pid;
		}

		/**
		 * Returns the value of the first text whose length is exactly "long", or "" when none
		 * matches; warnings is dereferenced, so hasWarning must be true first.
		 */
		public String getLongWarning() {
			for (WarningText warningText : warnings.warning_text) if (warningText.length.equals("long")) return warningText.value;
			return "";
		}

		public String getShortWarning() {
			for (WarningText warningText : warnings.warning_text) if (warningText.length.equals("short")) return warningText.value;
			return "";
		}

		public boolean hasWarning() {
			return warnings != null;
		}
	}

	static class Warning {
		WarningText[] warning_text;
	}

	static class WarningText {
		String length;
		/**
		 * Gson fills value from the JSON key "$".
		 */
		@SerializedName("$")
		String value;
	}
}
