/*
 * Callback set via setOnInfoListener; receives the player plus what/extra codes, returning
 * boolean.
 */
package com.obmelia.drmagent.v2.mediaplayer;

public interface MediaPlayer$OnInfoListener
{
	boolean onInfo(MediaPlayer mp, int what, int extra);
}
