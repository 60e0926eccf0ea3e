/*
 * Remembers the title, ticker and context text of the last error notification in a private
 * SharedPreferences file, so a caller can tell whether a new error repeats it.
 * setLastShownErrorInfo stores all three values together, isSameAsLastShownErrorInfo reads them
 * back and compares each with null-aware equality, and clearLastShownErrorInfo empties the file.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.content.Context;
import android.content.SharedPreferences;

public class ErrorNotificationHelper {

    private static final String SHARED_PREFERENCE_KEY = "error_notification_helper_shared_preference_key";

    private static final String TITLE_KEY        = "title";
    private static final String TICKER_KEY       = "ticker";
    private static final String CONTEXT_TEXT_KEY = "context_title";

    Context           mContext;
    SharedPreferences mPrefs;

    public ErrorNotificationHelper(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so a comparison made right after this call sees the new
     * values.
     */
    public void setLastShownErrorInfo(String title, String ticker, String contextText) {
        mPrefs.edit()
              .putString(TITLE_KEY, title)
              .putString(TICKER_KEY, ticker)
              .putString(CONTEXT_TEXT_KEY, contextText)
              .commit();
    }

    /**
     * Keys never written read back as null, so after a clear this returns true only when all three
     * arguments are null.
     */
    public boolean isSameAsLastShownErrorInfo(String title, String ticker, String contextText) {
        boolean titleEqual = compareStringValues(title, getLastTitle());
        boolean tickerEqual = compareStringValues(ticker, getLastTicker());
        boolean contextTextEqual = compareStringValues(contextText, getLastContextText());
        return titleEqual && tickerEqual && contextTextEqual;
    }

    public void clearLastShownErrorInfo() {
        mPrefs.edit().clear().commit();
    }

    private String getLastTitle() {
        return mPrefs.getString(TITLE_KEY, null);
    }

    private String getLastTicker() {
        return mPrefs.getString(TICKER_KEY, null);
    }

    private String getLastContextText() {
        return mPrefs.getString(CONTEXT_TEXT_KEY, null);
    }

    private boolean compareStringValues(String lhs, String rhs) {
        // Two nulls count as equal, while a null against any string, even an empty one, counts as
        // different.
        return (lhs == null && rhs == null) || (lhs != null && rhs != null && lhs.equals(rhs));
    }
}
