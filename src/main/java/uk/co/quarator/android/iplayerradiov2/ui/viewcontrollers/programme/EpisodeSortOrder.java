/*
 * Three ways to order episodes: A_TO_Z, AVAILABLE_EPISODES and MOST_RECENT.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

public enum EpisodeSortOrder {
    A_TO_Z,
    AVAILABLE_EPISODES,
    MOST_RECENT
}
