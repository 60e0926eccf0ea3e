/*
 * Holds the lock screen strings and writes them to the RemoteControlClient in one metadata edit.
 * LockScreenControllerImpl sets the fields directly and then calls update(), which puts title and
 * artist, and for the album key either the stored album or, while casting, the casting text, a
 * space and the device name.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

class LockScreenInfo
{
	final LockScreenControllerImpl outer;

	String title;
	String artist;
	String album;

	private RemoteControlClient remoteControlClient;

	private String castingTo;


	public LockScreenInfo(LockScreenControllerImpl outer, RemoteControlClient remoteControlClient, String castingTo)
	{
		this.outer = outer;
		title = "";
		artist = "";
		album = "";

		this.remoteControlClient = remoteControlClient;
		this.castingTo = castingTo;
	}

	final void update()
	{
		@SuppressWarnings("deprecation")
		RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(true);
		editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);

		// While casting, the album line shows the cast device instead
		String displayName = album;
		if (outer.connectedToCastDevice)
		{
			displayName = castingTo + " " + outer.castDeviceName;
		}

		editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, displayName);

		editor.apply();
	}
}
