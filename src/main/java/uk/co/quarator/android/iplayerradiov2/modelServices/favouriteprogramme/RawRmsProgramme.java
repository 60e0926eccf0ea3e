/*
 * Plain data holder that Gson fills from an RMS programme-list JSON response. Field names match
 * the JSON keys exactly, snake_case included, because RawRmsProgrammeTransformer uses a Gson with
 * no naming policy. Fields missing from the JSON stay null, zero or false.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import java.util.List;

final public class RawRmsProgramme {

	public int total;
	public int offset;
	public List<Result> results;
	public int limit;

	final public class Result {
		public Data data;
		public MetaData metadata;

		final public class Data {
			public String pid;
			public Titles titles;
			public List<AvailableVersion> available_versions;
			public NetworkSummary network_summary;
			public String release_date;
			public String short_synopsis;
			public List<Image> images;
			public String media_type;
			public List<Ancestor> ancestors;

			final public class AvailableVersion {
				public String available;
				public String duration;
				public String media_set;
				public String version_pid;
				public String available_from_date;
				public String available_to_date;
				public boolean has_guidance;
			}

			final public class NetworkSummary {
				public Titles titles;
				public String id;

				/**
				 * A separate Titles type from Data.Titles; it carries only the station's short
				 * title.
				 */
				public class Titles {
					public String short_title;
				}
			}

			final public class Image {
				public String type;
				public String template_url;
			}

			final public class Ancestor {
				public String ancestor_type;
				public Titles titles;
				public List<Image> images;
				public String id;

				/**
				 * Also separate from Data.Titles; a series ancestor's title here becomes the
				 * prefix of the programme subtitle.
				 */
				public class Titles {
					public String title;
				}
			}

			final public class Titles {
				public String entity_title;
				public String primary_title;
				public String display_title;
			}
		}

		final public class MetaData {
			/**
			 * Package-private but still filled, because Gson sets fields by reflection whatever
			 * their access.
			 */
			String programme_type;

		}
	}
}
