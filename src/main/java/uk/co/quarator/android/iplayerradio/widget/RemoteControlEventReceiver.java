/*
 * Turns media button broadcasts into player commands. The key code picks the command, and
 * sendToPlayer delivers it as the action of an intent started on PlayerService; any other
 * broadcast or key is ignored.
 */
package uk.co.quarator.android.iplayerradio.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;

/**
 * Receives the media buttons (headset and lock screen controls, registered by PlayerService): a
 * released play, pause, play/pause or headset hook key toggles playback, and the stop key stops it.
 */
public class RemoteControlEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// One press sends a down and an up event, so acting only on the release gives one command
		// per press.
		if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_UP) {
			return;
		}
		switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				sendToPlayer(context, PlayerService.PLAY_PAUSE);
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				sendToPlayer(context, PlayerService.STOP);
				break;
		}
	}

	private void sendToPlayer(Context context, String action) {
		// The intent is explicit, so only PlayerService gets the command, and startService starts
		// that service if it is not running.
		Intent command = new Intent(context, PlayerService.class);
		command.setAction(action);
		context.startService(command);
	}
}
