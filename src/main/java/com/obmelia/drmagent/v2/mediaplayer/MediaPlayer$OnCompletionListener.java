/*
 * Callback set via setOnCompletionListener; its one method receives only the player.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnCompletionListener
{
	void onCompletion(MediaPlayer mp);
}
