/*
 * Holds a list of episodes, kept in a field named blocklist and returned unchanged.
 */
package uk.co.quarator.android.iplayerradio.model.mostpopular;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;

public class MostPopular {
    private List<Episode> blocklist;
    
    public List<Episode> getEpisodes() {
        return blocklist;
    }
}
