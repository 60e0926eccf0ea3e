/*
 * Read-only view of the settings, which AppSettings implements; it extends SettingsProvider, the
 * source of getSettings. DEFAULT_SETTINGS is a fixed fallback: all its booleans are false, its
 * sort orders and selected station are null, and its download quality is medium.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadsSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode.PodcastSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.EpisodeSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;

public interface SettingsReader extends SettingsProvider {

	/**
	 * Callers given this instance must handle null from getSelectedStation and every sort getter,
	 * where AppSettings returns a value.
	 */
	public final static SettingsReader DEFAULT_SETTINGS = new SettingsReader() {

		@Override
		public boolean isParentalControlEnabled() {
			return false;
		}

		@Override
		public StationSelection getSelectedStation() {
			return null;
		}

		@Override
		public boolean isAutoplayEnabled() {
			return false;
		}

		@Override
		public EpisodeSortOrder getFavouritesSort() {
			return null;
		}

		@Override
		public FavouritesSortOrder getFavouriteProgrammesSort() {
			return null;
		}

		@Override
		public PodcastSortOrder getPodcastsSort() {
			return null;
		}

		@Override
		public boolean isDownloadOnMobileAllowed() {
			return false;
		}

		@Override
		public boolean hasDownloadsSort() {
			return false;
		}

		@Override
		public DownloadsSortOrder getDownloadsSort() {
			return null;
		}

		@Override
		public DownloadBitrate getSettings() {
			return DownloadBitrate.MEDIUM_DOWNLOAD;
		}
	};

	PodcastSortOrder getPodcastsSort();

	boolean isDownloadOnMobileAllowed();

	boolean hasDownloadsSort();

	DownloadsSortOrder getDownloadsSort();

	boolean isParentalControlEnabled();

	StationSelection getSelectedStation();

	boolean isAutoplayEnabled();

	EpisodeSortOrder getFavouritesSort();

	FavouritesSortOrder getFavouriteProgrammesSort();
}
