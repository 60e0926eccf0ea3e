/*
 * Holds an array of raw podcast records, each a set of string, count and list fields read back
 * through getters. Only the last publish date is converted, parsed into a Date with
 * LAUNCH_DATE_FORMAT.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RawPodcastList {

  /**
   * The trailing Z in the pattern reads a numeric zone offset such as +0100.
   */
  public static final String LAUNCH_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

  public RawPodcast[] podcasts;

  /**
   * Non-static inner class, so each RawPodcast instance belongs to an enclosing RawPodcastList.
   */
  public final class RawPodcast {

    protected String title;
    protected String shortTitle;
    protected String description;
    protected String homepageUrl;
    protected String feedUrl;
    protected String ionServiceId;
    protected String networkId;
    protected String imageUrl;
    protected String launchDate;
    protected String lastPublishDate;
    protected String frequency;
    protected int liveItems;
    protected List<String> brandPids;
    protected List<String> genres;

    public String getTitle() {
      return title;
    }

    public String getShortTitle() {
      return shortTitle;
    }

    public String getDescription() {
      return description;
    }

    public String getNetworkId() {
      return networkId;
    }

    /**
     * The station id is the ionServiceId field under another name.
     */
    public String getStationId() {
      return ionServiceId;
    }

    /**
     * Returned as the raw string; unlike the publish date, it is not parsed.
     */
    public String getLaunchDate() {
      return launchDate;
    }

    /**
     * Gives null both when the field is absent and when parsing fails, so callers cannot tell the
     * two apart. A new formatter on each call means no parser state is shared between calls.
     */
    public Date getLastPublishDate() {
      Date publishDate = null;
      if (lastPublishDate == null) {
        return null;
      }

      try {
        SimpleDateFormat publishDateFormat = new SimpleDateFormat(LAUNCH_DATE_FORMAT, Locale.ENGLISH);
        publishDate = publishDateFormat.parse(lastPublishDate);
      } catch (ParseException e) {
        // Invalid date format, leave as null
      }

      return publishDate;
    }

    public String getFrequency() {
      return frequency;
    }

    public int getLiveItemEpisodeCount() {
      return liveItems;
    }

    public String getImageURL() {
      return imageUrl;
    }

    public String getHomepageUrl() {
      return homepageUrl;
    }

    public String getFeedUrl() {
      return feedUrl;
    }

    public List<String> getBrandPids() {
      return brandPids;
    }

    public List<String> getGenres() {
      return genres;
    }

  }

}
