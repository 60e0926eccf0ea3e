/*
 * Stores the app's user preferences in one SharedPreferences instance. Each getter supplies a
 * fixed default when its key is missing, and each setter writes with apply, so later reads see the
 * value at once. Enum settings are stored as ordinals and read back by indexing values(), so
 * reordering those enums changes what stored numbers mean. A few setters also notify listeners:
 * category sorts go to the sort listeners, local station edits to the change listeners, mobile
 * download permission to one download listener, and non-empty station selections to one station
 * listener. Widget groups live in a separate preferences file held by StationIndex. Usage-sharing
 * permission is passed through to the stats config store.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.TimeOfDay;
import uk.co.quarator.android.iplayerradiov2.alarm.WeekdayMask;
import uk.co.quarator.android.iplayerradiov2.analytics.SharedPrefsStatsConfigStore;
import uk.co.quarator.android.iplayerradiov2.application.msi.DismissStore;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.SettingsListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.SortOrder2;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadsSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode.PodcastSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.EpisodeSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FollowsListType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations.StationItemListener;

public class AppSettings implements DismissStore, SettingsReader {
	private static final String PARENTAL_CONTROL_ENABLED = "pg_enabled";
	private static final String AUTOPLAY_ENABLED = "pref_autoplay_enabled";
	private static final String PIN = "pg_pin";

	private static final String SELECTED_STATION_TYPE = "selected_type";
	private static final String SELECTED_STATION_ID = "selected_station_id";

	private static final String CATEGORY_SORT = "category_sort";
	private static final String FAVOURITES_SORT = "favourites_sort";
	private static final String FAVOURITE_PROGRAMMES_SORT = "favourite_programmes_sort";
	private static final String PODCASTS_SORT = "podcasts_sort";
	private static final String DOWNLOADS_SORT = "downloads_sort";
	private static final String VERSION_KEY = "version";
	private static final String WHATS_NEW_SHOWN_KEY = "whats_new_shown_for_version_key";

	private static final String LAST_PROMOTION_ID = "last_shown_full_screen_promotion_id";

	private static final String DOWNLOAD_ON_MOBILE_ALLOWED_KEY = "download_on_mobile_network_allowed";

	private static final String PLAYLISTER_SIGN_POST_DISMISSED = "playlister_sign_post_dismissed";
	private static final String PLAYLISTER_DISPLAY_AGAIN_TIME = "playlister_display_again_time";

	private static final String LOCATION_PREFERENCE_DENIED = "location_preference_denied";
	private static final String ALARM_VOLUME = "alarm_volume_preference_key";
	private static final String ALARM_SNOOZE = "alarm_snooze_preference_key";
	private static final String ALARM_REPEAT = "alarm_repeat_preference_key";
	private static final String ALARM_ENABLED = "alarm_enabled";
	private static final String ALARM_STATION = "alarm_station_preference_key";
	private static final String ALARM_MINUTE = "alarm_minutes_preference_key";
	private static final String ALARM_HOUR = "alarm_hours_preference_key";

	private static final String MY_LOCAL_STATIONS_KEY = "my_local_stations";

	private VersionProvider versionProvider;
	private DefaultQualityProvider defaultQualityProvider;
	public static final DownloadBitrate defaultDownloadQuality = DownloadBitrate.MEDIUM_DOWNLOAD;
	private static final String CAST_INTRO_PAGE_SEEN_KEY = "cast_intro_page_seen_key";
	private static final String GOOGLE_PLAY_SERVICES_ERROR_IGNORED_KEY = "google_play_services_error_ignored";
	private static final String MSI_DISMISS_COUNT_KEY = "msi_dismissed_count";
	private static final String MSI_TIME_SINCE_DISMISS_KEY = "time_since_msi_dismissed";
	private static final String BITRATE_PREFERENCE_KEY = "bitrate_preference_key";

	private static final String FOLLOWS_LIST_TYPE = "my_radio_selection";

	private List<SettingsListener> sortListeners = new ArrayList<SettingsListener>();
	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	private Context context;
	private SharedPreferences preferences;
	private SharedPrefsStatsConfigStore networkSettings;
	private DownloadListener downloadListener = null;
	private StationIndex stationIndex;
	private StationItemListener stationSelectionListener;

	/**
	 * changeListeners is filled at field initialisation with an empty list, so the notification
	 * removeInvalidStations may send from here reaches no listener.
	 */
	public AppSettings(Context context, SharedPreferences preferences, SharedPrefsStatsConfigStore networkSettings, VersionProvider versionProvider, DefaultQualityProvider defaultQualityProvider) {
		this.context = context;
		this.versionProvider = versionProvider;
		this.defaultQualityProvider = defaultQualityProvider;
		this.preferences = preferences;
		// The widget index uses its own private preferences file, named by
		// ClassNames.widgetClassName, not the main preferences passed in.
		stationIndex = createStationIndex(context);
		this.networkSettings = networkSettings;
		removeInvalidStations();
	}

	private StationIndex createStationIndex(Context context) {
		SharedPreferences pref = getPreferences(context, ClassNames.widgetClassName());
		return new StationIndex(pref);
	}

	private SharedPreferences getPreferences(Context context, String filename) {
		return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value is compared with the version string that markVersionUpdated stores,
	 * so any other stored value reports that an update is needed.
	 */
	public boolean needsVersionUpdate() {
		String version = preferences.getString(VERSION_KEY, "NO_VERSION");

		boolean needsVersionUpdate = version.equals("2.15.7.11054") == false;

		return needsVersionUpdate;
	}

	public void markVersionUpdated() {
		preferences.edit().putString(VERSION_KEY, "2.15.7.11054").apply();
	}

	public boolean shouldShowWhatsNew() {
		String previousVersion = preferences.getString(WHATS_NEW_SHOWN_KEY, "NO_VERSION");
		String currentVersion = versionProvider.getAppVersion();
		// Returns true when nothing has been recorded yet, when the provider gives a null or empty
		// version, or when AppVersions ranks the recorded version below the current one.
		boolean shouldShowWhatsNew = previousVersion.equalsIgnoreCase("NO_VERSION") || currentVersion == null || currentVersion.isEmpty() || AppVersions.isVersionBelow(previousVersion, currentVersion);

		// The recording happens on every call, whatever the result, so a later call no longer sees
		// the missing-key placeholder.
		markWhatsNewShown();

		return shouldShowWhatsNew;
	}

	private void markWhatsNewShown() {
		preferences.edit().putString(WHATS_NEW_SHOWN_KEY, "2.15.7.11054").apply();
	}

	@Override
	public boolean isParentalControlEnabled() {
		return preferences.getBoolean(PARENTAL_CONTROL_ENABLED, false);
	}

	public boolean checkPin(String pin) {
		// A null pin always returns false, since equals on a String returns false for null.
		return preferences.getString(PIN, "").equals(pin);
	}

	public void setPin(String pin) {
		preferences.edit().putString(PIN, pin).apply();
	}

	public void setParentalControlEnabled(boolean enabled) {
		preferences.edit().putBoolean(PARENTAL_CONTROL_ENABLED, enabled).apply();
	}

	public boolean hasPin() {
		// Only the key's presence is checked, so any saved value, however short, counts as a PIN.
		return preferences.contains(PIN);
	}

	/**
	 * A null or NULL station id removes both keys and returns before the listener, so clearing the
	 * selection is never announced.
	 */
	public void saveStationSelection(StationSelection stationSelection) {
		StationId id = stationSelection.getStationId();
		if (id == null || id.equals(StationId.NULL)) {
			Editor editor = preferences.edit();
			editor.remove(SELECTED_STATION_TYPE);
			editor.remove(SELECTED_STATION_ID);
			editor.apply();
			return;
		}

		Editor editor = preferences.edit();
		// The page type is saved as its ordinal; loadSavedStation compares it against
		// PageType.STATION's ordinal.
		editor.putInt(SELECTED_STATION_TYPE, stationSelection.getPageType().ordinal());
		editor.putString(SELECTED_STATION_ID, id.stringValue());
		editor.apply();

		if (stationSelectionListener != null) {
			stationSelectionListener.onItemSelected(stationSelection);
		}
	}

	@Override
	public StationSelection getSelectedStation() {
		StationSelection selectedStation = defaultStation();
		// currentPlayingStation returns null unless the current playable is live, and isPlaying
		// calls it a second time.
		StationSelection playingStation = currentPlayingStation();

		// The first read while a station plays live saves that station, so later reads keep
		// returning it after playback moves on.
		if (isPlaying() && !hasSavedSelection()) {
			saveStationSelection(playingStation);
		}

		// Without a saved selection, the resource default from defaultStation is returned.
		if (hasSavedSelection()) {
			selectedStation = loadSavedStation();
		}
		return selectedStation;
	}

	private StationSelection loadSavedStation() {
		// Any saved type other than STATION yields the local radio page, and a missing id key
		// reads as an empty id.
		boolean isSavedStationTypeARadioStation = preferences.getInt(SELECTED_STATION_TYPE, 0) == PageType.STATION.ordinal();
		boolean hasSavedSelection = isSavedStationTypeARadioStation;
		if (hasSavedSelection) {
			return StationSelection.forStation(new StationId(preferences.getString(SELECTED_STATION_ID, "")));
		} else {
			return StationSelection.forLocalRadioPage();
		}
	}

	private boolean hasSavedSelection() {
		return preferences.contains(SELECTED_STATION_TYPE);
	}

	private StationSelection defaultStation() {
		final String defaultDialStationId = context.getResources().getString(R.string.default_dial_station_id);
		return StationSelection.forStation(new StationId(defaultDialStationId));
	}

	private StationSelection currentPlayingStation() {
		// The application context must be the app's own class, or the cast throws
		// ClassCastException.
		BBCiPlayerRadioApp application = (BBCiPlayerRadioApp) context.getApplicationContext();
		Playable playable = application.getPlayQueue().getCurrentPlayable();
		if (playable != null && playable.isLive()) {
			return StationSelection.forStation(playable.getStationId());
		}
		return null;
	}

	private boolean isPlaying() {
		return currentPlayingStation() != null;
	}

	public boolean hasNetworkPermission() {
		return networkSettings.isUsageSharingEnabled();
	}

	public void setNetworkPermission(boolean hasPermission) {
		networkSettings.setUsageSharingEnabled(hasPermission);
	}

	@Override
	public boolean isAutoplayEnabled() {
		return preferences.getBoolean(AUTOPLAY_ENABLED, true);
	}

	public void toggleAutoplay() {
		boolean autoplayEnabled = !isAutoplayEnabled();
		preferences.edit().putBoolean(AUTOPLAY_ENABLED, autoplayEnabled).apply();
	}

	/**
	 * Categories store 0, 1 or 2 and tell every sort listener. getCategorySort reads these back as
	 * SortOrder2 ordinals, so the numbers must match that enum's order.
	 */
	public void sortCategoriesAZ() {
		Editor editor = preferences.edit();
		editor.putInt(CATEGORY_SORT, 0);
		editor.apply();

		for (SettingsListener sl : sortListeners) {
			sl.onStateChanged(SortOrder2.AZ);
		}
	}

	public void sortCategoriesByRelease() {
		Editor editor = preferences.edit();
		editor.putInt(CATEGORY_SORT, 1);
		editor.apply();

		for (SettingsListener sl : sortListeners) {
			sl.onStateChanged(SortOrder2.RELEASE);
		}
	}

	public void sortCategoriesByPopularity() {
		Editor editor = preferences.edit();
		editor.putInt(CATEGORY_SORT, 2);
		editor.apply();

		for (SettingsListener sl : sortListeners) {
			sl.onStateChanged(SortOrder2.POPULAR);
		}
	}

	public SortOrder2 getCategorySort() {
		int ordinalPrefValue = preferences.getInt(CATEGORY_SORT, 2);
		// Missing key gives ordinal 2. A stored number outside the enum's range would throw
		// ArrayIndexOutOfBoundsException.
		return SortOrder2.values()[ordinalPrefValue];
	}

	public boolean hasCategorySort() {
		return preferences.contains(CATEGORY_SORT);
	}

	public void addSortListener(SettingsListener settingsListener) {
		sortListeners.add(settingsListener);
	}

	public void removeSortListener(SettingsListener settingsListener) {
		sortListeners.remove(settingsListener);
	}

	/**
	 * Unlike the category sorts, the favourites, podcast and download sorts only write the value
	 * and notify nobody.
	 */
	public void sortFavouritesAZ() {
		Editor editor = preferences.edit();
		editor.putInt(FAVOURITES_SORT, 0);
		editor.apply();
	}

	public void sortFavouritesByDefault() {
		Editor editor = preferences.edit();
		editor.putInt(FAVOURITES_SORT, 2);
		editor.apply();
	}

	@Override
	public EpisodeSortOrder getFavouritesSort() {
		// With no key stored, the read gives ordinal 2, the same value sortFavouritesByDefault
		// writes.
		int ordinalPrefValue = preferences.getInt(FAVOURITES_SORT, 2);
		return EpisodeSortOrder.values()[ordinalPrefValue];
	}

	public void sortFavouriteProgrammesAZ() {
		saveFavouriteProgrammesSort(FavouritesSortOrder.A_TO_Z.ordinal());
	}

	public void sortFavouriteProgrammesByAdded() {
		saveFavouriteProgrammesSort(FavouritesSortOrder.ADDED.ordinal());
	}

	public void sortFavouriteProgrammesByLastChance() {
		saveFavouriteProgrammesSort(FavouritesSortOrder.LAST_CHANCE.ordinal());
	}

	/**
	 * Takes a FavouritesSortOrder ordinal, which getFavouriteProgrammesSort indexes back into
	 * values(), default 0.
	 */
	private void saveFavouriteProgrammesSort(int order) {
		preferences.edit().putInt(FAVOURITE_PROGRAMMES_SORT, order).apply();
	}

	@Override
	public FavouritesSortOrder getFavouriteProgrammesSort() {
		int ordinalPrefValue = preferences.getInt(FAVOURITE_PROGRAMMES_SORT, 0);
		return FavouritesSortOrder.values()[ordinalPrefValue];
	}

	public boolean hasFavouritesSort() {
		return preferences.contains(FAVOURITES_SORT);
	}

	public void sortPodcastsAZ() {
		Editor editor = preferences.edit();
		editor.putInt(PODCASTS_SORT, 0);
		editor.apply();
	}

	public void sortPodcastsByRelease() {
		Editor editor = preferences.edit();
		editor.putInt(PODCASTS_SORT, 1);
		editor.apply();
	}

	public void sortPodcastsByPopularity() {
		Editor editor = preferences.edit();
		editor.putInt(PODCASTS_SORT, 2);
		editor.apply();
	}

	@Override
	public PodcastSortOrder getPodcastsSort() {
		int ordinalPrefValue = preferences.getInt(PODCASTS_SORT, 0);
		return PodcastSortOrder.values()[ordinalPrefValue];
	}

	public boolean hasPodcastsSort() {
		return preferences.contains(PODCASTS_SORT);
	}

	/**
	 * Sets the listener that saveStationSelection notifies.
	 */
	public void setStationSelectionListener(StationItemListener listener) {
		stationSelectionListener = listener;
	}

	/**
	 * Times are milliseconds compared with System.currentTimeMillis. Example: after
	 * dismissPlaylisterSignPost(T), calls before T return false and calls after T return true. The
	 * dismissed flag is never cleared here, so once T passes it shows on every call until it is
	 * dismissed again with a later time.
	 */
	public boolean shouldShowPlaylisterSignPost() {
		final boolean signPostDismissed = preferences.getBoolean(PLAYLISTER_SIGN_POST_DISMISSED, false);
		final long displayAgainTime = preferences.getLong(PLAYLISTER_DISPLAY_AGAIN_TIME, 0);
		final boolean timeIsUp = displayAgainTime < System.currentTimeMillis();
		return (!signPostDismissed || timeIsUp);
	}

	public void dismissPlaylisterSignPost(long displayAgainTime) {
		Editor editor = preferences.edit();
		editor.putBoolean(PLAYLISTER_SIGN_POST_DISMISSED, true);
		editor.putLong(PLAYLISTER_DISPLAY_AGAIN_TIME, displayAgainTime);
		editor.apply();
	}

	@Override
	public boolean isDownloadOnMobileAllowed() {
		return preferences.getBoolean(DOWNLOAD_ON_MOBILE_ALLOWED_KEY, false);
	}

	/**
	 * The listener is notified after every call, even when the value has not changed.
	 */
	public void setDownloadOnMobileAllowed(boolean downloadOnMobileAllowedEnabledStatus) {
		Editor editor = preferences.edit();
		editor.putBoolean(DOWNLOAD_ON_MOBILE_ALLOWED_KEY, downloadOnMobileAllowedEnabledStatus);
		editor.apply();
		notifyDownloadListener(downloadOnMobileAllowedEnabledStatus);
	}

	private void notifyDownloadListener(boolean isAllowed) {
		if (downloadListener != null) {
			downloadListener.onDownloadPermissionChanged(isAllowed);
		}
	}

	public void setDownloadListener(DownloadListener listener) {
		this.downloadListener = listener;
	}

	public List<String> getMyLocalStations() {
		// The set comes from getStringSet, which Android says must not be modified, so it is
		// copied into a new list before sorting. Callers can then change the result without
		// touching storage.
		ArrayList<String> last_ids = new ArrayList<String>(loadLocalStationIds());
		Collections.sort(last_ids, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});

		return last_ids;
	}

	private Set<String> loadLocalStationIds() {
		// When the key is absent, a new empty set is returned, so callers never receive null from
		// this path.
		return preferences.getStringSet(MY_LOCAL_STATIONS_KEY, new HashSet<String>());
	}

	private void saveLocalStations(Set<String> localStations) {
		preferences.edit().putStringSet(MY_LOCAL_STATIONS_KEY, localStations).apply();
	}

	/**
	 * Works on a copy of the stored set. A duplicate id returns false and writes nothing; only a
	 * real addition saves the set and notifies the change listeners.
	 */
	public boolean addLocalStation(StationId stationId) {
		Set<String> stations = copyLocalStations();
		boolean added = stations.add(stationId.stringValue());

		if (added) {
			saveLocalStations(stations);

			notifyLocalStationsChanged();
		}

		return added;
	}

	/**
	 * Mirrors addLocalStation: an id not in the set returns false with no write and no
	 * notification.
	 */
	public boolean removeLocalStation(String stationId) {
		Set<String> stations = copyLocalStations();
		boolean removed = stations.remove(stationId);

		if (removed) {
			saveLocalStations(stations);

			notifyLocalStationsChanged();
		}

		return removed;
	}

	private HashSet<String> copyLocalStations() {
		return new HashSet<String>(loadLocalStationIds());
	}

	private void notifyLocalStationsChanged() {
		for (ChangeListener listener : changeListeners) {
			listener.onChanged();
		}
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Drops every stored id that also appears in RadioStationIds.stationIds. The set is saved and
	 * listeners notified only if at least one id was removed.
	 */
	private void removeInvalidStations() {
		HashSet<String> stations = copyLocalStations();
		boolean changed = stations.removeAll(RadioStationIds.stationIds);
		if (changed) {
			saveLocalStations(stations);

			notifyLocalStationsChanged();
		}
	}

	public void setAlarmTime(TimeOfDay timeOfDay) {
		// Hour and minute go into one editor, so both are applied together.
		preferences.edit().putInt(AppSettings.ALARM_HOUR, timeOfDay.getHour()).putInt(AppSettings.ALARM_MINUTE, timeOfDay.getMinute()).apply();
	}

	public int getAlarmHour() {
		// Hour and minute default separately, giving 7:00 when neither is stored.
		return preferences.getInt(ALARM_HOUR, 7);
	}

	public int getAlarmMinute() {
		return preferences.getInt(ALARM_MINUTE, 0);
	}

	public void setAlarmStation(String station) {
		preferences.edit().putString(ALARM_STATION, station).apply();
	}

	public boolean hasAlarmStation() {
		return preferences.contains(ALARM_STATION);
	}

	public String getAlarmStation() {
		// The default argument is evaluated on every call, so getSelectedStation runs even when an
		// alarm station is stored. It can therefore save the live station as the selection as a
		// side effect.
		return preferences.getString(ALARM_STATION, getSelectedStation().getStationId().stringValue());
	}

	public void setAlarmEnabled(boolean enabled) {
		preferences.edit().putBoolean(ALARM_ENABLED, enabled).apply();
	}

	public boolean isAlarmEnabled() {
		return preferences.getBoolean(ALARM_ENABLED, false);
	}

	public void setAlarmRepeat(WeekdayMask repeat) {
		preferences.edit().putInt(AppSettings.ALARM_REPEAT, repeat.getBits()).apply();
	}

	public WeekdayMask getAlarmRepeat() {
		// No stored mask gives bits 0.
		int bits = preferences.getInt(ALARM_REPEAT, 0);
		return new WeekdayMask(bits);
	}

	public void setAlarmSnooze(long seconds) {
		preferences.edit().putLong(ALARM_SNOOZE, seconds).apply();
	}

	public long getAlarmSnooze() {
		// 5 * 60 * 1000 = 300000.
		long defaultSnoozeTime = 5 * 60 * 1000; // 5 minutes
		return preferences.getLong(ALARM_SNOOZE, defaultSnoozeTime);
	}

	public void setAlarmVolume(int alarmVolume) {
		preferences.edit().putInt(AppSettings.ALARM_VOLUME, alarmVolume).apply();
	}

	public int getAlarmVolume() {
		return preferences.getInt(ALARM_VOLUME, 7);
	}

	public StationIndex getStationIndex() {
		return stationIndex;
	}

	public void markCastIntroSeen() {
		preferences.edit().putBoolean(CAST_INTRO_PAGE_SEEN_KEY, true).apply();
	}

	public boolean shouldShowCastIntro() {
		return !preferences.getBoolean(CAST_INTRO_PAGE_SEEN_KEY, false);
	}

	public void ignoreGooglePlayServicesError() {
		preferences.edit().putBoolean(GOOGLE_PLAY_SERVICES_ERROR_IGNORED_KEY, true).apply();
	}

	public boolean isGooglePlayServicesErrorIgnored() {
		return preferences.getBoolean(GOOGLE_PLAY_SERVICES_ERROR_IGNORED_KEY, false);
	}

	@Override
	public DownloadBitrate getSettings() {
		// This starting value is always replaced by the switch below.
		DownloadBitrate returnValue = DownloadBitrate.LOW_DOWNLOAD;
		int bitrate = preferences.getInt(BITRATE_PREFERENCE_KEY, -1);
		// Stored 0, 1 and 2 map to low, medium and high quality. A missing key reads as -1, and
		// that or any other number falls to the provider's default quality.
		switch (bitrate) {

		case 0:
			returnValue = DownloadBitrate.LOW_DOWNLOAD;
			break;
		case 1:
			returnValue = DownloadBitrate.MEDIUM_DOWNLOAD;
			break;
		case 2:
			returnValue = DownloadBitrate.HIGH_DOWNLOAD;
			break;
		default:
			returnValue = defaultQualityProvider.getDefaultQuality();
			break;
		}
		return returnValue;
	}

	private void saveLowQuality() {
		preferences.edit().putInt(BITRATE_PREFERENCE_KEY, 0).apply();
	}

	private void saveMediumQuality() {
		preferences.edit().putInt(BITRATE_PREFERENCE_KEY, 1).apply();
	}

	private void saveHighQuality() {
		preferences.edit().putInt(BITRATE_PREFERENCE_KEY, 2).apply();
	}

	/**
	 * Each quality writes its matching number for getSettings. A value outside the three cases
	 * writes nothing, and null throws NullPointerException from the switch.
	 */
	public void setDownloadQuality(DownloadBitrate downloadFormat) {
		switch (downloadFormat) {
		case LOW_DOWNLOAD:
			saveLowQuality();
			break;
		case MEDIUM_DOWNLOAD:
			saveMediumQuality();
			break;
		case HIGH_DOWNLOAD:
			saveHighQuality();
			break;
		}
	}

	public void sortDownloadsAZ() {
		Editor editor = preferences.edit();
		editor.putInt(DOWNLOADS_SORT, 0);
		editor.apply();
	}

	public void sortDownloadsByRelease() {
		Editor editor = preferences.edit();
		editor.putInt(DOWNLOADS_SORT, 1);
		editor.apply();
	}

	public void sortDownloadsByPopularity() {
		Editor editor = preferences.edit();
		editor.putInt(DOWNLOADS_SORT, 2);
		editor.apply();
	}

	@Override
	public boolean hasDownloadsSort() {
		return preferences.contains(DOWNLOADS_SORT);
	}

	@Override
	public DownloadsSortOrder getDownloadsSort() {
		// Default ordinal 0, indexed into DownloadsSortOrder.values().
		int ordinalPrefValue = preferences.getInt(DOWNLOADS_SORT, 0);
		return DownloadsSortOrder.values()[ordinalPrefValue];
	}

	public void setLastPromotionId(String lastPromotionId) {
		Editor editor = preferences.edit();
		editor.putString(LAST_PROMOTION_ID, lastPromotionId);
		editor.apply();
	}

	public String getLastPromotionId() {
		return preferences.getString(LAST_PROMOTION_ID, "");
	}

	public FollowsListType getMyRadioSelection() {
		int ordinal = FollowsListType.FOLLOWS.ordinal();
		// The FOLLOWS ordinal is the default when nothing is stored.
		ordinal = preferences.getInt(FOLLOWS_LIST_TYPE, ordinal);
		return FollowsListType.values()[ordinal];
	}

	public void setMyRadioSelection(FollowsListType t) {
		preferences.edit().putInt(FOLLOWS_LIST_TYPE, t.ordinal()).apply();
	}

	@Override
	public int getDismissCount() {
		return preferences.getInt(MSI_DISMISS_COUNT_KEY, 0);
	}

	@Override
	public void recordDismiss() {
		// Read, increment and write are separate steps; a missing count starts at 0, so the first
		// dismiss stores 1.
		int dismissCount = getDismissCount();
		dismissCount++;
		preferences.edit().putInt(MSI_DISMISS_COUNT_KEY, dismissCount).apply();
	}

	@Override
	public long getLastDismissTime() {
		return preferences.getLong(MSI_TIME_SINCE_DISMISS_KEY, 0);
	}

	@Override
	public void setLastDismissTime(long time) {
		preferences.edit().putLong(MSI_TIME_SINCE_DISMISS_KEY, time).apply();
	}

	public interface ChangeListener {
		/**
		 * Called when the stations selected by the user have changed
		 */
		void onChanged();
	}

	/**
	 * Receives the new mobile download value from setDownloadOnMobileAllowed.
	 */
	public interface DownloadListener {
		void onDownloadPermissionChanged(boolean hasMobilePermission);
	}

	/**
	 * Supplies the current app version to shouldShowWhatsNew; a null or empty result makes that
	 * method return true.
	 */
	public interface VersionProvider {
		String getAppVersion();
	}

	/**
	 * Used by getSettings whenever no stored bitrate is 0, 1 or 2.
	 */
	public interface DefaultQualityProvider {
		DownloadBitrate getDefaultQuality();
	}

	public void setLocationPermissionDenied(boolean permissionDenied) {
		preferences.edit().putBoolean(LOCATION_PREFERENCE_DENIED, permissionDenied).apply();
	}

	public boolean isLocationPermissionDenied() {
		return preferences.getBoolean(LOCATION_PREFERENCE_DENIED, false);
	}
}
