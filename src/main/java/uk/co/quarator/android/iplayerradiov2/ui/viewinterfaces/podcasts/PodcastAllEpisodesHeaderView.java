/*
 * The header is filled with a title string and an episode count.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts;

/**
 * Header of the list of a podcast's episodes: its title and how many episodes there are.
 */
public interface PodcastAllEpisodesHeaderView {

    void setTitle(String title);

    void setPodcastEpisodes(int num);
}
