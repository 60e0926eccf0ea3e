package uk.co.quarator.android.iplayerradio.search.suggestions;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the titles of the episodes viewed last (newest first, at most MAX_SUGGESTIONS) as search
 * suggestions.
 */
public class SuggestionsHelper {

    private static final String PREFERENCES_NAME = "search_suggestions";
    private static final String KEY_RECENTLY_VIEWED = "recently_viewed_episodes";
    private static final String SEPARATOR = "\n";
    private static final int MAX_SUGGESTIONS = 10;

    private final SharedPreferences mPreferences;

    public SuggestionsHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void saveRecentlyViewedEpisodeSuggestion(String title) {
        if (title == null || title.trim().length() == 0) {
            return;
        }
        String single = title.replace(SEPARATOR, " ");
        List<String> titles = new ArrayList<String>();
        String stored = mPreferences.getString(KEY_RECENTLY_VIEWED, "");
        if (stored.length() > 0) {
            titles.addAll(Arrays.asList(stored.split(SEPARATOR)));
        }
        titles.remove(single);
        titles.add(0, single);
        while (titles.size() > MAX_SUGGESTIONS) {
            titles.remove(titles.size() - 1);
        }
        StringBuilder joined = new StringBuilder();
        for (String t : titles) {
            if (joined.length() > 0) {
                joined.append(SEPARATOR);
            }
            joined.append(t);
        }
        mPreferences.edit().putString(KEY_RECENTLY_VIEWED, joined.toString()).apply();
    }
}
