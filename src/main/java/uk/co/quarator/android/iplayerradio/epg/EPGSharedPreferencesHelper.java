package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Wraps the shared preferences storing the current EPG's y and date position. Has an expiry
 * on the preferences so they are ignored after the configured number of seconds.
 */
public class EPGSharedPreferencesHelper {

    public static final String TAG = EPGSharedPreferencesHelper.class.getCanonicalName();
    public static final String EPG_SHARED_PREFERENCES = "EPGSharedPreferences";
    public static final String EPG_SHARED_PREF_Y = "EPGSharedPrefY";
    public static final String EPG_SHARED_PREF_EXPIRE_TIME = "EPGSharedPrefExpireTime";
    public static final String EPG_SHARED_PREF_TIME = "EPGSharedPrefTime";
    
    /**
     * Static, so every helper shares one expiry span and the latest constructed instance sets it
     * for all editors.
     */
    private static long mTimeExpireInMilliseconds = 0;
    
    private final SharedPreferences mPrefs;

    /**
     * Constructor that accepts the shared preferences using the name "EPGSharedPreferences".
     */
    public EPGSharedPreferencesHelper(Context context) {
        mPrefs = context.getSharedPreferences(EPG_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int persistInSeconds = context.getResources().getInteger(R.integer.epgPersistInSeconds);
        // For example 300 seconds gives 300000 ms; the int product overflows above about 2147483
        // seconds.
        mTimeExpireInMilliseconds = persistInSeconds * 1000;
    }
    
    /**
     * Returns the current y position of the EPG. This will return -1, if there is no present value
     * or the values have expired.
     */
    public int getY(Context context) {
        int y = -1;
        // A missing expiry reads as 0, which is never in the future, so nothing is returned until
        // a setter has run.
        long expireTime = mPrefs.getLong(EPG_SHARED_PREF_EXPIRE_TIME, 0);
        if ( expireTime > System.currentTimeMillis() ){
            // Expiry is shared with the date, so saving only a date also makes any older y
            // readable again.
            y = mPrefs.getInt(EPG_SHARED_PREF_Y, -1);
        }

        return y;
    }

    /**
     * Returns the date which is the current top panel of the EPG. This will return null, if there is no present value
     * or the values have expired.
     */
    public Date getDate(Context context) {
        Date date = null;
        long expireTime = mPrefs.getLong(EPG_SHARED_PREF_EXPIRE_TIME, 0);
        if ( expireTime > System.currentTimeMillis() ){
            // A stored time of 0 is treated as absent, so a date at the epoch cannot be returned.
            long dateL = mPrefs.getLong(EPG_SHARED_PREF_TIME, 0);
            if ( dateL != 0 ) {
                date = new Date(dateL);
            }
        }

        return date;
    }
    
    /*
     * Editor interface for storing the values, which are only saved once committed.
     */
    public interface IEditor {
        public void setY(int y);
        public void setDate(Date date);
        public void clear();
        public void commit();
    }

    /**
     * Returns an instance of the IEditor interface for storing the y position and date.
     */
    public IEditor getEditor() {
        return new Editor(mPrefs);
    }
    
    /**
     * Each setter pushes the shared expiry forward to now plus the configured span; nothing is
     * written until commit.
     */
    private class Editor implements IEditor{

        private android.content.SharedPreferences.Editor mEditor;

        public Editor(SharedPreferences prefs) {
            mEditor = prefs.edit();
        }

        /**
         * Set the current Y position of the EPG.
         */
        @Override
        public void setY(int y) {
            Log.d(TAG, "setY: " + y);

            long expireTime = System.currentTimeMillis() + mTimeExpireInMilliseconds;
            mEditor.putLong(EPG_SHARED_PREF_EXPIRE_TIME, expireTime);
            mEditor.putInt(EPG_SHARED_PREF_Y, y);
        }
        
        /**
         * Set the current date of the top panel of the EPG
         */
        @Override
        public void setDate(Date date) {
            Log.d(TAG, "setDate: " + date);

            long expireTime = System.currentTimeMillis() + mTimeExpireInMilliseconds;
            mEditor.putLong(EPG_SHARED_PREF_EXPIRE_TIME, expireTime);
            // A null date throws here.
            mEditor.putLong(EPG_SHARED_PREF_TIME, date.getTime());
        }
        
        /**
         * Removes the values stored in the Shared Preference.
         */
        @Override
        public void clear() {
            Log.d(TAG, "Clear");
            mEditor.clear();
        }
        
        /**
         * Will put the values inside the Shared Preferences so it is saved.
         */
        @Override
        public void commit() {
            Log.d(TAG, "Commit");
            // Writes synchronously on the calling thread.
            mEditor.commit();
        }
    }
}
