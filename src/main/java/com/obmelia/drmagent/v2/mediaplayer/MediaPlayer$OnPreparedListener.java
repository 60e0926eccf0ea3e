/*
 * Callback set via setOnPreparedListener; its one method receives the player instance.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnPreparedListener
{
	void onPrepared(MediaPlayer mp);
}
