/*
 * Stores the app's dial selection, local station list, one-time hint and login flags, and
 * per-widget state in one private SharedPreferences file. Constructing a Prefs reads a stored
 * schema version and, when it differs from VERSION, rewrites the file once before any getter runs.
 * Getters read straight from the SharedPreferences. Writes go through a PrefsEditor from edit(),
 * which batches puts and removes in one SharedPreferences.Editor and saves nothing until its
 * commit() is called. Widget entries use a fixed key prefix followed by a widget id or a station
 * id, so there is one key per widget or per station.
 */
package uk.co.quarator.android.iplayerradio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.util.Strings;

public class Prefs {

    public static String getPrefsName() { return PREFS_NAME; }

    private static final String PREFS_NAME = "BBCiPlayerRadioPrefs";
    private static final String PREF_VERSION_KEY = "version";
    /**
     * Shared by the getters and by every PrefsEditor; it is set once in the constructor.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Schema version that upgradePrefs writes. Raising it makes the next construction run
     * upgradePrefs with the old stored value.
     */
    private static final int VERSION = 2;
    private static final String PREF_DIAL_SELECTED_STATION_ID = "dial_selected_station_id";
    private static final String PREF_DIAL_SELECTED_STATION_TITLE = "dial_selected_station_title";
    private static final String PREF_DIAL_SELECTED_STATION_OUTLET_ID = "dial_selected_station_outlet_id";
    private static final String PREF_LOCAL_STATIONS = "local_stations";
    /**
     * Holds a DialSelectionType ordinal, so the enum's declaration order is part of the stored
     * format.
     */
    private static final String PREF_DIAL_SELECTION_TYPE = "dial_selected_type";

    private static final String PREF_PLAYLISTER_NAV_HINT_SHOWN = "playlister_nav_hint_shown";

    private static final String PREF_HAS_LOGGED_INTO_BBC_ID = "has_logged_into_bbc_id";

    /**
     * Widget keys are a prefix plus an id, so widget id 7 gives widget_station_7.
     * getWidgetIdsForStation depends on this to recover the ids.
     */
    private static final String PREF_WIDGET_REFRESHING_PREFIX = "widget_refreshing_";
    private static final String PREF_WIDGET_STATION_PREFIX = "widget_station_";
    private static final String PREF_WIDGET_PLAYBACK_STATE_PREFIX = "widget_playback_state_";
    private static final String PREF_WIDGET_HAS_SEEN_DATA_WARNING = "widget_has_seen_data_warning";
	
	/**
	 * Default for a missing version key, which marks preferences written before versioning.
	 */
	private static final int NO_VERSION = -1;

    public Prefs(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A fresh install also has no version key, so it takes the NO_VERSION path once: it clears
        // an empty file and stamps the version.
        int currentVersion = mSharedPreferences.getInt(PREF_VERSION_KEY, NO_VERSION);
        if (currentVersion != VERSION) {
            upgradePrefs(currentVersion);
        }
    }

    /**
     * Upgrades from oldVersion in one editor that is committed at the end. Only NO_VERSION has a
     * migration. Any other mismatched value, such as 1, falls through the switch and just has
     * VERSION written over it.
     */
    private void upgradePrefs(int oldVersion) {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
		switch (oldVersion) {
		case NO_VERSION:
			// Unversioned preferences: clear everything but keep the local
			// stations and the station selected in the dial
			editor.clear();
			// The reads below still see the old values because the editor's changes take effect
			// only at commit. At commit SharedPreferences applies clear before the puts, so the
			// re-put keys survive.
			String localStations = mSharedPreferences.getString(PREF_LOCAL_STATIONS, null);
			if (localStations != null) {
				editor.putString(PREF_LOCAL_STATIONS, localStations);
			}
			String selectedStationId = mSharedPreferences.getString(PREF_DIAL_SELECTED_STATION_ID, null);
			if (selectedStationId != null) {
				// Old files had no selection type, so a saved station id is marked STATION.
				// Without this, getSelectedDialStationId would see UNDEFINED and return null.
				editor.putInt(PREF_DIAL_SELECTION_TYPE, DialSelectionType.STATION.ordinal());
				editor.putString(PREF_DIAL_SELECTED_STATION_ID, selectedStationId);
				editor.putString(PREF_DIAL_SELECTED_STATION_TITLE,
						mSharedPreferences.getString(PREF_DIAL_SELECTED_STATION_TITLE, ""));
				editor.putString(PREF_DIAL_SELECTED_STATION_OUTLET_ID,
						mSharedPreferences.getString(PREF_DIAL_SELECTED_STATION_OUTLET_ID, ""));

			}
			break;
		}
		editor.putInt(PREF_VERSION_KEY, VERSION);
		// commit() writes synchronously, so the upgraded file is in place before the constructor
		// returns.
		editor.commit();
    }

    public SharedPreferences getInternalSharedPreferences() {
        return mSharedPreferences;
    }

    public PrefsEditor edit() {
        return new PrefsEditor();
    }

    /**
     * Bound to the outer Prefs's SharedPreferences. Each instance owns its own Editor, so its
     * changes are invisible to the getters until commit().
     */
    public class PrefsEditor {

        private SharedPreferences.Editor mEditor;

        public PrefsEditor() {
            mEditor = mSharedPreferences.edit();
        }

        public void commit() {
            mEditor.commit();
        }

        public PrefsEditor setSelectedDialStation(String stationId, String stationName, String stationOutletId) {
            return setSelectedDialStation(stationId, stationName, stationOutletId, false);
        }

        /**
         * Removes only the id and title. The outlet id and the selection type keep their values,
         * so getSelectedDialStationOutletId can still return the old outlet.
         */
        public PrefsEditor clearSelectedDialStation() {
            mEditor.remove(PREF_DIAL_SELECTED_STATION_ID);
            mEditor.remove(PREF_DIAL_SELECTED_STATION_TITLE);
            return this;
        }

        /**
         * Unlike the other setters this returns void, so it cannot be chained. The ids are stored
         * as one string built by Strings.join, which getLocalStationsIds reads back through
         * Strings.split.
         */
        public void setLocalStationIds(Collection<String> stationIds) {
            String joined = Strings.join(stationIds);
            mEditor.putString(PREF_LOCAL_STATIONS, joined);
        }

        public PrefsEditor setFindLocalRadioSelectedInDial() {
            setDialSelectionType(DialSelectionType.FIND_LOCAL);
            return this;
        }

        public PrefsEditor setWhatsNewSelectedInDial() {
            setDialSelectionType(DialSelectionType.WHATS_NEW);
            return this;
        }

        private void setDialSelectionType(DialSelectionType type) {
            mEditor.putInt(PREF_DIAL_SELECTION_TYPE, type.ordinal());
        }

        /**
         * Always writes all three station values. For example, with fromFindLocal true the id is
         * stored but the type is FIND_LOCAL, so getSelectedDialStationId returns null while the
         * title and outlet getters return the stored values.
         */
        public PrefsEditor setSelectedDialStation(String stationId, String stationTitle, String stationOutletId,
                                                  boolean fromFindLocal) {
            // A station picked through Find Local keeps the Find Local
            // selection type
            setDialSelectionType(fromFindLocal ? DialSelectionType.FIND_LOCAL : DialSelectionType.STATION);

            mEditor.putString(PREF_DIAL_SELECTED_STATION_ID, stationId);
            mEditor.putString(PREF_DIAL_SELECTED_STATION_TITLE, stationTitle);
            mEditor.putString(PREF_DIAL_SELECTED_STATION_OUTLET_ID, stationOutletId);

            return this;
        }

        public PrefsEditor setPlaylistNavHintShown(boolean shown) {
            mEditor.putBoolean(PREF_PLAYLISTER_NAV_HINT_SHOWN, shown);
            return this;
        }

        public PrefsEditor setHasLoggedIntoBbcId(boolean hasLoggedIn) {
            mEditor.putBoolean(PREF_HAS_LOGGED_INTO_BBC_ID, hasLoggedIn);
            return this;
        }

        public PrefsEditor clearHasLoggedIntoBbcId() {
            mEditor.remove(PREF_HAS_LOGGED_INTO_BBC_ID);
            return this;
        }

        public PrefsEditor setHasSeenWidgetDataWarning() {
            mEditor.putBoolean(PREF_WIDGET_HAS_SEEN_DATA_WARNING, true);
            return this;
        }

        public PrefsEditor setWidgetStationId(String stationId, int widgetId) {
            mEditor.putString(PREF_WIDGET_STATION_PREFIX + widgetId, stationId);
            return this;
        }

        public PrefsEditor clearWidgetStationId(int widgetId) {
            mEditor.remove(PREF_WIDGET_STATION_PREFIX + widgetId);
            return this;
        }

        /**
         * Keyed by station id rather than widget id, so all widgets showing the same station share
         * one playback state.
         */
        public PrefsEditor setWidgetLastPlaybackState(String playbackState, String stationId) {
            mEditor.putString(PREF_WIDGET_PLAYBACK_STATE_PREFIX + stationId, playbackState);
            return this;
        }

        public PrefsEditor clearWidgetLastPlaybackState(String stationId) {
            mEditor.remove(PREF_WIDGET_PLAYBACK_STATE_PREFIX + stationId);
            return this;
        }

        /**
         * Stores true. clearWidgetRefreshing removes the key, so isWidgetRefreshing falls back to
         * its false default.
         */
        public PrefsEditor setWidgetRefreshing(int widgetId) {
            mEditor.putBoolean(PREF_WIDGET_REFRESHING_PREFIX + widgetId, true);
            return this;
        }

        public PrefsEditor clearWidgetRefreshing(int widgetId) {
            mEditor.remove(PREF_WIDGET_REFRESHING_PREFIX + widgetId);
            return this;
        }
    }


    public DialSelectionType getDialSelectionType() {
        // A missing key reads as UNDEFINED's ordinal 0. values()[ordinal] maps the stored number
        // back to a constant by declaration order.
        int ordinal = mSharedPreferences.getInt(PREF_DIAL_SELECTION_TYPE, DialSelectionType.UNDEFINED.ordinal());
        return DialSelectionType.values()[ordinal];
    }

    public String getSelectedDialStationId() {
        // Returns null unless the type is STATION, even when an id is stored, for example after a
        // Find Local pick.
        return getDialSelectionType() == DialSelectionType.STATION
                ? mSharedPreferences.getString(PREF_DIAL_SELECTED_STATION_ID, null)
                : null;
    }

    /**
     * Unlike the id getter, the title and outlet id are returned whatever the selection type.
     */
    public String getSelectedDialStationTitle() {
        return mSharedPreferences.getString(PREF_DIAL_SELECTED_STATION_TITLE, null);
    }

    public String getSelectedDialStationOutletId() {
        return mSharedPreferences.getString(PREF_DIAL_SELECTED_STATION_OUTLET_ID, null);
    }

    public List<String> getLocalStationsIds() {
        List<String> ret = Collections.emptyList();
        String joined = mSharedPreferences.getString(PREF_LOCAL_STATIONS, null);
        // Both a missing key and an empty string yield the shared immutable empty list, so callers
        // must not add to the result.
        if (joined != null && !joined.equals("")) {
            ret = Strings.split(joined);
        }
        return ret;
    }

    public boolean isFindLocalRadioSelectedInDial() {
        return getDialSelectionType() == DialSelectionType.FIND_LOCAL;
    }

    public boolean isWhatsNewSelectedInDial() {
        return getDialSelectionType() == DialSelectionType.WHATS_NEW;
    }

    public boolean playlisterNavHintShown() {
        return mSharedPreferences.getBoolean(PREF_PLAYLISTER_NAV_HINT_SHOWN, false);
    }

    public boolean getHasLoggedIntoBbcId() {
        return mSharedPreferences.getBoolean(PREF_HAS_LOGGED_INTO_BBC_ID, false);
    }

    public String getWidgetStationId(int widgetId) {
        return mSharedPreferences.getString(PREF_WIDGET_STATION_PREFIX + widgetId, null);
    }

    public String getWidgetLastPlaybackState(String stationId) {
        return mSharedPreferences.getString(PREF_WIDGET_PLAYBACK_STATE_PREFIX + stationId, null);
    }

    /**
     * Scans every stored entry for widget station keys whose value equals stationId and strips the
     * prefix. For example, widget_station_7 holding that station yields "7". A HashSet collects
     * the ids, so they come back as strings in no set order, and the array is empty when no widget
     * matches.
     */
    public String[] getWidgetIdsForStation(String stationId) {
        Collection<String> widgetIds = new HashSet<String>();
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREF_WIDGET_STATION_PREFIX) && entry.getValue().equals(stationId)) {
                String widgetId = entry.getKey().replace(PREF_WIDGET_STATION_PREFIX, "");
                widgetIds.add(widgetId);
            }
        }
        return widgetIds.toArray(new String[0]);
    }

    public boolean isWidgetRefreshing(int widgetId) {
        return mSharedPreferences.getBoolean(PREF_WIDGET_REFRESHING_PREFIX + widgetId, false);
    }

    public boolean hasSeenWidgetDataWarning() {
        return mSharedPreferences.getBoolean(PREF_WIDGET_HAS_SEEN_DATA_WARNING, false);
    }

    /**
     * Persisted by ordinal, so new constants must be appended. UNDEFINED must stay first because
     * ordinal 0 is the read default.
     */
    public static enum DialSelectionType {
        UNDEFINED, STATION, FIND_LOCAL, WHATS_NEW
    }

}
