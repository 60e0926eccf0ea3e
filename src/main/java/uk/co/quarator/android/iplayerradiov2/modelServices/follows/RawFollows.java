/*
 * Mirrors the JSON of a page of followed programmes so Gson can fill it field by field; the
 * snake_case field names must match the JSON keys exactly, because RawFollowsTransformer uses a
 * Gson with no naming policy.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import java.util.List;

public final class RawFollows {
	public int total;
	public int offset;
	public int limit;
	public List<Result> results;

	public final class Result {
		public Data data;

		public final class Data {
			public Titles titles;
			public NetworkSummary network_summary;
			public String short_synopsis;
			public String pid;
			public int total_available_episodes;
			public List<Image> images;

			public final class Titles {
				public String display_title;
			}

			public final class NetworkSummary {
				public Titles titles;

				public class Titles {
					public String short_title;
				}
			}

			public final class Image {
				public String template_url;
				public String type;
			}
		}
	}

}
