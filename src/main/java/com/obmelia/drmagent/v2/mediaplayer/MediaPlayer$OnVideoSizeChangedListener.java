/*
 * Callback set via setOnVideoSizeChangedListener; receives the player with width and height.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnVideoSizeChangedListener
{
	void onVideoSizeChanged(MediaPlayer mp, int width, int height);
}
