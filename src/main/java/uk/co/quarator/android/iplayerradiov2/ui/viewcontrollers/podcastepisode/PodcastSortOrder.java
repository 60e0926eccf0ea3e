/*
 * Names three orders in which podcasts can be sorted.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

public enum PodcastSortOrder {
    LATEST,
    AZ,
    AVAILABLE_EPISODES
}
