/*
 * Mirrors the JSON shape of a Nitro availabilities response so Gson can fill it, with field names
 * matching the JSON keys, snake_case ones included.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.availabilities;

@Deprecated
public class NitroAvailabilitiesList {
	public Nitro nitro;
	
	/**
	 * Reads nitro.results.items with no null checks, so both nitro and results must have been
	 * present in the JSON; items itself may still be null.
	 */
	public Nitro.Results.Item[] getAvailabilities() {
		return nitro.results.items;
	}

	public static class Nitro {
		public Results results;

		public static class Results {
			public Item[] items;
			public int more_than;
			public int page;
			public int page_size;
			public int total;

			public static class Item {
				public String actual_start;
				public AvailabilityOf[] availability_of;
				public String availability_type;
				public String item_type;
				public String[] media_set;
				public ScheduledTime scheduled_time;
				public String status;

				public static class AvailabilityOf {
					public String href;
					public String pid;
					public String result_type;
				}

				public static class ScheduledTime {
					public String end;
					public String start;
				}
			}
		}
	}
}
