/*
 * Saves the echo and beacon settings of a stats config into a private preferences file and
 * rebuilds a config from it. Any missing value is filled with the defaults: active true and each
 * tracker's default environment. Every save wipes the file first, so a section absent from the
 * config reads back as defaults. Whether sharing is enabled is read from the app's default
 * preferences rather than this file.
 */
package uk.co.quarator.android.iplayerradio.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uk.co.quarator.android.iplayerradio.model.Config;

/**
 * Store a {@link Config.Stats} object across sessions
 * 
 *
 */
public class PersistStatsHelper implements IStatsPersister {

	private SharedPreferences mPrefs;
	private SharedPreferences mDefaultPrefs;
	private static final String SHARED_PREF_KEY = "persist_stats";
	
	private static final boolean DEFAULT_ECHO_ACTIVE = true;

	private static final String ECHO_ACTIVE_KEY = "echo_active";
	private static final String ECHO_ENVIRONMENT = "echo_environment";
	
	private static final boolean DEFAULT_BEACON_ACTIVE = true;
	

	private static final String BEACON_ACTIVE_KEY = "beacon_active";
	private static final String BEACON_ENVIRONMENT = "beacon_environment";

	public PersistStatsHelper(Context context) {
		mPrefs = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
		mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void clear() {
		mPrefs.edit().clear().commit();
	}

	@Override
	public void persistStats(final Config.Stats stats) {
		final SharedPreferences.Editor e = mPrefs.edit();
		// Clearing first means a null stats argument leaves an empty file, and later reads return
		// all defaults.
		e.clear();

		if (stats != null) {
			Config.Stats.Echo echo = stats.getEcho();
			persistEcho(echo, e);

			Config.Stats.Beacon beacon = stats.getBeacon();
			persistBeacon(beacon, e);

		}

		// commit writes synchronously; its boolean result is ignored.
		e.commit();
	}

	private void persistEcho(final Config.Stats.Echo echo, final SharedPreferences.Editor e) {
		if (echo != null) {
			e.putBoolean(ECHO_ACTIVE_KEY, echo.isActive());
			// Storing a null string removes the key, so a null environment reads back as the
			// default.
			e.putString(ECHO_ENVIRONMENT, echo.getEnvironment());
		}
	}

	private void persistBeacon(final Config.Stats.Beacon beacon, final SharedPreferences.Editor e) {
		if (beacon != null) {
			e.putBoolean(BEACON_ACTIVE_KEY, beacon.isActive());
			e.putString(BEACON_ENVIRONMENT, beacon.getEnvironment());
		}
	}

	@Override
	public Config.Stats getPersistedStats() {
		// Never returns null; after a clear it returns a config built entirely from defaults.
		return new Config.Stats(getEcho(), getBeacon());
	}

	private Config.Stats.Beacon getBeacon() {

		boolean active = mPrefs.getBoolean(BEACON_ACTIVE_KEY, DEFAULT_BEACON_ACTIVE);
		String environment = mPrefs.getString(BEACON_ENVIRONMENT, BeaconStatsTracker.DEFAULT_BEACON_ENVIRONMENT);

		return new Config.Stats.Beacon(active, environment);
	}

	private Config.Stats.Echo getEcho() {
		boolean active = mPrefs.getBoolean(ECHO_ACTIVE_KEY, DEFAULT_ECHO_ACTIVE);
		String environment = mPrefs.getString(ECHO_ENVIRONMENT, EchoStatsTracker.DEFAULT_ECHO_ENVIRONMENT);

		return new Config.Stats.Echo(active, environment);
	}

	public String getEchoEnvironment() {
		return mPrefs.getString(ECHO_ENVIRONMENT, EchoStatsTracker.DEFAULT_ECHO_ENVIRONMENT);
	}

	public String getBeaconEnvironment() {
		return mPrefs.getString(BEACON_ENVIRONMENT, BeaconStatsTracker.DEFAULT_BEACON_ENVIRONMENT);
	}

	@Override
	public void invalidate() {
		// Wipes the stored config; the separate sharing preference is not touched.
		clear();
	}

	@Override
	public boolean isStatsSharingEnabled() {
		// Sharing counts as enabled unless this preference has been set to false.
		return mDefaultPrefs.getBoolean("pref_share_usage_statistics", true);
	}

}
