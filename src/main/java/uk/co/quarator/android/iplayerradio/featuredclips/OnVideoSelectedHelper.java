/*
 * Starts video playback for a selected episode. It first shows a data-use warning dialog whenever
 * DataWarningHelper.showVideoWarning returns true. Accepting the dialog records the acceptance and
 * starts playback, while declining or cancelling starts nothing. Playback records a click
 * statistic, then builds a Video from the episode's play version id, duration and title. That
 * Video and the episode's playlist URL are handed to the media player.
 */
package uk.co.quarator.android.iplayerradio.featuredclips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.DataWarningHelper;
import uk.co.quarator.android.iplayerradio.videoplayer.BBCMediaPlayer;
import uk.co.quarator.android.iplayerradio.videoplayer.Video;

public class OnVideoSelectedHelper {

	Activity mActivity;
	Context mContext;
	private DataWarningHelper mDataWarningHelper;

	public OnVideoSelectedHelper(Activity activity) {
		mActivity = activity;
		// The activity is kept for dialogs and for starting the player; the application context
		// serves the warning helper, statistics and string lookups.
		mContext = mActivity.getApplicationContext();
		mDataWarningHelper = new DataWarningHelper(mContext);
	}

	public void onVideoSelected(Episode episode) {
		startPlaylistWithDataWarningCheck(episode);
	}

	private void startPlaylistWithDataWarningCheck(Episode clicked) {
        if (mDataWarningHelper.showVideoWarning()) {
        	showDataWarningDialog(clicked);
        } else {
        	startPlaylist(clicked);
        }		
	}
	
	private void showDataWarningDialog(final Episode clicked) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.data_warning_title);
		builder.setMessage(R.string.data_warning_message_video);
		builder.setCancelable(true);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// Acceptance is recorded through the helper before playback starts.
		        	mDataWarningHelper.acceptedVideoWarning();
		        	startPlaylist(clicked);
		        	break;
		        // The decline button and any other choice cancel the dialog without starting
		        // playback.
		        default:
		            dialog.cancel();
		            break;
		        }				

			}
			
		};
		
		builder.setNegativeButton(R.string.data_warning_decline, listener);
		builder.setPositiveButton(R.string.data_warning_ok, listener);
		
		builder.show();
	}
	
	private void startPlaylist(Episode clicked) {
		Context appCtx = mContext; 
		StatsManager.getInstance(appCtx).trackUserAction(appCtx.getString(R.string.radio_simulcast_page, clicked.getId()),
				  appCtx.getString(R.string.action_click), appCtx.getString(R.string.click_promos_av_clip));

		Video videoToSet = new Video();
		// The player is given the episode's play version id as the vpid, alongside the duration
		// and title copied below.
		videoToSet.setVpid(clicked.getPlayVersionId());
		videoToSet.setDuration(clicked.getDuration());
		videoToSet.setTitle(clicked.getTitle());
		BBCMediaPlayer.startVideoWithDialogue(mActivity, videoToSet, clicked.getPlaylistUrl());
	}
}
