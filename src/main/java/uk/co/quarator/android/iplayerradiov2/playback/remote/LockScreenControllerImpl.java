/*
 * Drives the platform lock screen and media buttons through a RemoteControlClient whose
 * media-button PendingIntent targets RemoteControlEventReceiver. The constructor builds the client
 * and a LockScreenInfo holding the title, artist and album strings. Each set...Text method
 * overwrites those strings and calls update() to push them, while onIdle, onPlaying and
 * onBuffering only change the playback state. The client and receiver are attached to AudioManager
 * by register and detached by unregister. Cast state lives in two package-private fields that
 * LockScreenInfo reads when it builds the album line.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Remote client object which can set metadata of lockscreen.
 */
public final class LockScreenControllerImpl implements LockScreenController
{
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = LockScreenControllerImpl.class.getCanonicalName();

	private AudioManager audioManager;

	private ComponentName eventReceiverComponentName;

	private RemoteControlClient remoteControlClient;

	private LockScreenInfo lockScreenInfo;

	// Cast
	boolean connectedToCastDevice;

	/**
	 * Read by LockScreenInfo only while connectedToCastDevice is true; reset to empty on
	 * disconnect.
	 */
	String castDeviceName;


	/**
	 * Sets up remote client and associates with pending intent broadcasting to the event receiver.
	 */
	public LockScreenControllerImpl(Context context)
	{
		// Set up the BroadcastReceiver
		eventReceiverComponentName = new ComponentName(context.getPackageName(), RemoteControlEventReceiver.class.getName());

		// Build the PendingIntent for the remote control client
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(eventReceiverComponentName);

		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching this intent, so the
		// client gets a fresh one each time a controller is built.
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Create the remote control client
		remoteControlClient = new RemoteControlClient(mediaPendingIntent);
		// Only the play/pause key is advertised to the lock screen.
		remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		String castingTo = context.getString(R.string.casting_to);
		lockScreenInfo = new LockScreenInfo(this, remoteControlClient, castingTo);
	}


	@Override
	public void register()
	{
		audioManager.registerMediaButtonEventReceiver(eventReceiverComponentName);
		audioManager.registerRemoteControlClient(remoteControlClient);
	}


	@Override
	public void unregister()
	{
		audioManager.unregisterMediaButtonEventReceiver(eventReceiverComponentName);
		audioManager.unregisterRemoteControlClient(remoteControlClient);
	}


	@Override
	public void onIdle()
	{
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
	}


	@Override
	public void setNowPlayingTrackText(String artist, String title)
	{
		lockScreenInfo.title = title;
		lockScreenInfo.artist = artist;
		// The album is cleared so text left over from a live station does not stay on screen.
		lockScreenInfo.album = "";

		lockScreenInfo.update();
	}


	@Override
	public void setOnDemandText(String title, String artist)
	{
		lockScreenInfo.title = title;
		lockScreenInfo.artist = artist;
		lockScreenInfo.album = "";

		lockScreenInfo.update();
	}


	@Override
	public void setLiveStationText(String title, String album, String artist)
	{
		lockScreenInfo.title = title;
		lockScreenInfo.artist = artist;
		lockScreenInfo.album = album;

		lockScreenInfo.update();
	}


	@Override
	public void setPodcastText(String title, String artist)
	{
		lockScreenInfo.title = title;
		lockScreenInfo.artist = artist;
		lockScreenInfo.album = "";

		lockScreenInfo.update();
	}


	@Override
	public void onPlaying()
	{
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	}


	@Override
	public void onBuffering()
	{
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
	}


	public void setConnectedToCastDevice(String castDeviceName)
	{
		this.connectedToCastDevice = true;
		this.castDeviceName = castDeviceName;
		// Re-pushes the stored title, artist and album at once so the album line switches to the
		// casting text.
		lockScreenInfo.update();
	}


	public void setDisconnectedFromCastDevice()
	{
		this.connectedToCastDevice = false;
		// The album string itself is never overwritten by casting, so this update shows it again.
		this.castDeviceName = "";
		lockScreenInfo.update();
	}
}
