/*
 * Holds a featured block of podcasts and flattens it to each item's keyname, in item order. A
 * missing featured block, a missing items array or an empty array gives an empty list rather than
 * null.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import java.util.ArrayList;
import java.util.List;

public final class RawFeaturedPodcastsList {

  Featured featured;

  public List<String> getFeaturedItemIds() {
    List<String> featuredIds = new ArrayList<String>();
    if (featured != null && featured.items != null && featured.items.length > 0) {
      for (RawFeaturedPodcast podcast : featured.items) {
        featuredIds.add(podcast.getKeyname());
      }
    }
    return featuredIds;
  }

  static class RawFeaturedPodcast {

    private String keyname;

    String getKeyname() {
      return keyname;
    }
  }

  static class Featured {

    RawFeaturedPodcast[] items;
  }
}
