/*
 * Callback set via setOnBufferingUpdateListener; receives the player and an int percent.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnBufferingUpdateListener
{
	void onBufferingUpdate(MediaPlayer mp, int percent);
}
