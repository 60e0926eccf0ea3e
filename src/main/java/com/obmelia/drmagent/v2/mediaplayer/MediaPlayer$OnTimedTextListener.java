/*
 * Callback set via setOnTimedTextListener; receives the player and an android.media.TimedText.
 */
package com.obmelia.drmagent.v2.mediaplayer;

import android.media.TimedText;

public interface MediaPlayer$OnTimedTextListener
{
	void onTimedText(MediaPlayer mp, TimedText text);
}
