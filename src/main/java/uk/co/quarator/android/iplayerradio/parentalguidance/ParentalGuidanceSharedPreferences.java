package uk.co.quarator.android.iplayerradio.parentalguidance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The parental guidance lock's settings: the PIN (set once chosen in ParentalGuidanceActivity) and
 * whether programmes carrying guidance are locked behind it.
 */
public class ParentalGuidanceSharedPreferences {

    private static final String PREFERENCES_NAME = "parental_guidance";
    private static final String KEY_PIN = "pin";
    private static final String KEY_ENABLED = "enabled";

    private final SharedPreferences mPreferences;

    public ParentalGuidanceSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return whether a PIN has been chosen
     */
    public boolean isSet() {
        return mPreferences.getString(KEY_PIN, null) != null;
    }

    /**
     * @return whether the lock is on; it can be only once a PIN is chosen
     */
    public boolean isEnabled() {
        return isSet() && mPreferences.getBoolean(KEY_ENABLED, false);
    }

    public boolean isPin(String pin) {
        String stored = mPreferences.getString(KEY_PIN, null);
        return stored != null && stored.equals(pin);
    }

    public void setPin(String pin) {
        mPreferences.edit().putString(KEY_PIN, pin).apply();
    }

    public void setEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
