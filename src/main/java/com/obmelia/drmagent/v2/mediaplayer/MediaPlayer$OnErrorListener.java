/*
 * Callback set via setOnErrorListener; receives the player and what/extra codes, returning
 * boolean.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnErrorListener
{
	boolean onError(MediaPlayer mp, int what, int extra);
}
