/*
 * Gson root for a Nitro versions response; hasItems is true only when nitro, results and items are
 * all present and items holds at least one NitroVersion.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public class NitroVersions {
	public Nitro nitro;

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
		public NitroVersion[] items;
	}
}
