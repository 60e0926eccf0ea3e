/*
 * Asset ids; their name() strings look up a download's image and audio files.
 */
package uk.co.quarator.android.iplayerradio.downloads;

public enum DownloadAssetKeys {
	audio_file,
	image,
}
