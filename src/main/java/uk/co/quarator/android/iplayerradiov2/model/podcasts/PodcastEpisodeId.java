/*
 * Typed string identifier for podcast episodes, built on StringIdBase. Its toString prefixes the
 * id with podcastEpisodeId: to mark its kind.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import uk.co.quarator.android.iplayerradiov2.model.ids.StringIdBase;

public final class PodcastEpisodeId extends StringIdBase {

  public static final PodcastEpisodeId NULL = new PodcastEpisodeId("");

  public PodcastEpisodeId(String id) {
    super(id);
  }

  @Override
  public String toString() {
    return "podcastEpisodeId:" + id;
  }
}
