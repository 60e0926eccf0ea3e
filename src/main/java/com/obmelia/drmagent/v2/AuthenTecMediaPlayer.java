package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

/**
 * The media player the agent hands out for a content played through its native player.
 */
public abstract class AuthenTecMediaPlayer implements MediaPlayer {
}
