/*
 * Gson data structure for a Nitro broadcasts response. nitro.results.items holds the broadcast
 * items, each with a pid, an item type, published start and end strings, ancestor titles and an
 * image template. The Gson instance uses default naming, so field names must match the JSON keys
 * exactly, and names such as item_type or published_time cannot be renamed without breaking
 * parsing. Item helpers pick the brand, series or episode entry out of ancestor_titles by its
 * ancestor_type.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import uk.co.quarator.android.iplayerradiov2.modelServices.NitroResponse;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.AncestorTitles;

public class NitroBroadcastsList {
	public Nitro nitro;

	/**
	 * True only when every level is present, from nitro down to an items array with at least one
	 * element.
	 */
	public boolean hasBroadcasts() {
		return (nitro != null && nitro.results != null && nitro.results.items != null && nitro.results.items.length > 0);
	}

	/**
	 * Returns null, not an empty array, when there are no items, so callers check hasBroadcasts
	 * first.
	 */
	public Nitro.Results.Item[] getBroadcasts() {
		return (hasBroadcasts()) ? nitro.results.items : null;
	}

	public static class Nitro extends NitroResponse {
		public Results results;

		public static class Results {

			public static class Item {
				public String pid;
				public String item_type;
				public PublishedTime published_time;
				public AncestorTitles ancestor_titles[];
				/**
				 * This field is package-private, but Gson still fills it by reflection.
				 */
				Images images;

				public boolean hasBrand() {
					return getBrand() != null;
				}

				/**
				 * A linear scan that returns the first entry whose ancestor_type equals the enum
				 * constant name brand; later entries of the same type are ignored.
				 */
				public AncestorTitles getBrand() {
					if (this.ancestor_titles != null) {
						for (int i = 0; i < this.ancestor_titles.length; i++) {
							if (AncestorTitles.AncestorType.brand.name().equals(this.ancestor_titles[i].ancestor_type)) {
								return this.ancestor_titles[i];
							}
						}
					}
					return null;
				}

				/**
				 * Each pid or title getter scans the array again through getBrand, getSeries or
				 * getEpisode.
				 */
				public String getBrandPid() {
					AncestorTitles brand = getBrand();
					return (brand != null) ? brand.pid : null;
				}

				public String getBrandTitle() {
					AncestorTitles brand = getBrand();
					return (brand != null) ? brand.title : null;
				}

				public boolean hasSeries() {
					return getSeries() != null;
				}

				public AncestorTitles getSeries() {
					if (this.ancestor_titles != null) {
						for (int i = 0; i < this.ancestor_titles.length; i++) {
							if (AncestorTitles.AncestorType.series.name().equals(this.ancestor_titles[i].ancestor_type)) {
								return this.ancestor_titles[i];
							}
						}
					}
					return null;
				}

				public String getSeriesPid() {
					AncestorTitles series = getSeries();
					return (series != null) ? series.pid : null;
				}

				public String getSeriesTitle() {
					AncestorTitles series = getSeries();
					return (series != null) ? series.title : null;
				}

				public boolean hasEpisode() {
					return getEpisode() != null;
				}

				public AncestorTitles getEpisode() {
					if (this.ancestor_titles != null) {
						for (int i = 0; i < this.ancestor_titles.length; i++) {
							if (AncestorTitles.AncestorType.episode.name().equals(this.ancestor_titles[i].ancestor_type)) {
								return this.ancestor_titles[i];
							}
						}
					}
					return null;
				}

				public String getEpisodePid() {
					AncestorTitles episode = getEpisode();
					return (episode != null) ? episode.pid : null;
				}

				public String getEpisodeTitle() {
					AncestorTitles episode = getEpisode();
					return (episode != null) ? episode.title : null;
				}

				public String getEpisodePresentationTitle() {
					AncestorTitles episode = getEpisode();
					return (episode != null) ? episode.presentation_title : null;
				}

				public String getEpisodeContainersTitle() {
					AncestorTitles episode = getEpisode();
					return (episode != null) ? episode.containers_title : null;
				}

				/**
				 * Uses the same null chain as NitroBroadcastUtils.createBroadcast and is true only
				 * when a template URL string is present.
				 */
				public boolean hasImage() {
					return images != null && images.image != null && images.image.template_url != null;
				}

				public String getImageTemplateUrl() {
					return hasImage() ? images.image.template_url : null;
				}

				public final class PublishedTime {
					/**
					 * Raw strings from the response; NitroUtils.nitroDate parses start and end
					 * into Dates.
					 */
					public String start;
					public String end;
					public String duration;
				}

				static class Images {
					Image image;
				}

				static class Image {
					String template_url;
				}
			}

			public Item[] items;
		}
	}
}
