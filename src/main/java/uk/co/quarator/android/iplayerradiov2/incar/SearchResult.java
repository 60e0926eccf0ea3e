package uk.co.quarator.android.iplayerradiov2.incar;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a playback action with the normalized spoken phrases that select it.
 */
public class SearchResult {
    
    private final PlaybackAction action;
    private final List<String> queries = new ArrayList<String>();

    public SearchResult(PlaybackAction action) {
        this.action = action;
    }

    public void addQuery(String q) {
        queries.add(TitleNormalizer.normalize(q));
    }

    /**
     * The query must already be normalized. It matches a phrase exactly, or, if longer than 10
     * characters, as a substring of it. For example, "news" matches only the exact phrase, while
     * "play all downloads" (18 characters) also matches any longer phrase that contains it.
     */
    public boolean matches(String q) {
        for (String candidate : queries) {
            if (q.equals(candidate)) {
                return true;
            }
            
            if ((q.length() > 10) && candidate.contains(q)) {
                return true;
            }
        }
        
        return false;
    }

    public PlaybackAction getAction() {
        return action;
    }

}
