/*
 * Wraps either a Programme or a Podcast. Each constructor sets only its own field, so at most one
 * of isProgramme and isPodcast is true, and a null argument leaves both false.
 */
package uk.co.quarator.android.iplayerradiov2.model.search;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;

public class SearchResultItem {

  private Programme programme;
  private Podcast podcast;

  public SearchResultItem(Programme programme) {
    this.programme = programme;
  }

  public SearchResultItem(Podcast podcast) {
    this.podcast = podcast;
  }

  public boolean isProgramme(){
    return programme != null;
  }

  public Programme getProgramme() {
    return programme;
  }

  public boolean isPodcast() {
    return podcast != null;
  }

  public Podcast getPodcast() {
    return podcast;
  }
}
