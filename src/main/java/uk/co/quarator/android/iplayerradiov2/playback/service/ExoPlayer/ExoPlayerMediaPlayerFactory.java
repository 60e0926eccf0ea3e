/*
 * Builds an ExoPlayerWrapper over a DashTrackRendererBuilder whose Handler binds to the calling
 * thread's Looper, so the caller's thread needs one.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import android.content.Context;
import android.os.Handler;

/**
 * Configure an Exo Player
 */
public final class ExoPlayerMediaPlayerFactory
{
	
	public static ExoPlayerWrapper createDashExoPlayer(final Context context , final String userAgent,PreferredBitrateProvider pbp)
	{
		return new ExoPlayerWrapper(new DashTrackRendererBuilder(context, userAgent , new Handler(), pbp));
	}
}
