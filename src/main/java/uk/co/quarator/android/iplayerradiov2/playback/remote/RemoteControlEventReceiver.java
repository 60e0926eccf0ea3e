/*
 * Turns headset and media-button broadcasts into play/pause requests. onReceive accepts only
 * ACTION_MEDIA_BUTTON intents and takes their KeyEvent extra. interpretKeyEvent passes on only the
 * release of a play, pause, headset-hook or play/pause key, which ends in
 * PlayerService.playPauseWithMsi.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;

/**
 * Broadcast receiver for remote control (headset) events.
 * 
 * Supports play/pause.
 */
public final class RemoteControlEventReceiver extends BroadcastReceiver {

	private final static String TAG = RemoteControlEventReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if( isMediaButton(intent) ){
			Bundle extras = intent.getExtras();
			// Media-button broadcasts without a key event are ignored.
			if( extras.containsKey(Intent.EXTRA_KEY_EVENT) ){
				interpretKeyEvent(context, (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT));
			}
		}
	}

	private void interpretKeyEvent(Context context, KeyEvent keyEvent) {
	    // A single press sends both a down and an up event, so acting only on ACTION_UP gives one
	    // toggle per press rather than two.
	    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
	        int code = keyEvent.getKeyCode();
	        if (code == KeyEvent.KEYCODE_MEDIA_PLAY || code == KeyEvent.KEYCODE_MEDIA_PAUSE
	                || code == KeyEvent.KEYCODE_HEADSETHOOK || code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
	            sendPlayPauseIntent(context);
	    }
	}
	
	private void sendPlayPauseIntent(Context context) {
		PlayerService.playPauseWithMsi(context);
    }

	private boolean isMediaButton(Intent intent) {
		return intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON);
	}

}
