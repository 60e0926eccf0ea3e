package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

/**
 * Contains config driven boolean values related to which version of the Media Player should be used.
 */
public final class MediaPlayerConfig {
	private final boolean useExoPlayer;

	/**
	 * Defaults to the non-ExoPlayer media player.
	 */
	public MediaPlayerConfig() {
		useExoPlayer = false;
	}

	/**
	 * Any value other than 2, including 0 and 1, selects the non-ExoPlayer media player.
	 */
	public MediaPlayerConfig(final int mp) {
		// a value of 2 selects the ExoPlayer based Media Player
		useExoPlayer = (mp == 2);
	}

	/**
	 * Whether we should use the ExoPlayer based Media Player or not.
	 * @return true if the config selected the ExoPlayer based Media Player
	 */
	public boolean shouldUseExoPlayer() {
		return useExoPlayer;
	}
}
