/*
 * Sets a stream's volume to a fraction of its maximum with no flags; for example, 0.5 of a maximum
 * of 15 gives index 7.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.media.AudioManager;

public class Volume {
	
	public static void setStreamVolume(final float percent, final int streamId, final Context context) {
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		final int volumeIndex = (int) (audioManager.getStreamMaxVolume(streamId) * percent);
		audioManager.setStreamVolume(streamId, volumeIndex, 0);
	}

}
