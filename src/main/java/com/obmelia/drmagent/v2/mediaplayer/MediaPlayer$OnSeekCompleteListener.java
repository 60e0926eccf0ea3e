/*
 * Callback set via setOnSeekCompleteListener; its one method receives the player instance.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnSeekCompleteListener
{
	void onSeekComplete(MediaPlayer mp);
}
