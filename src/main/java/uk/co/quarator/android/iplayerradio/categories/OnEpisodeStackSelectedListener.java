package uk.co.quarator.android.iplayerradio.categories;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.model.Episode;

/**
 * Interface definition for a (listener) callback when an episode stack is selected.
 *
 */
public interface OnEpisodeStackSelectedListener
{
    /**
     * Receives the full list of episodes in the chosen stack.
     */
    void onEpisodeStackSelected(ArrayList<Episode> episodes);
}
