/*
 * Loads a station's video clips and shows them with VideoClipsListAdapter. A tap checks the
 * parental-guidance text that the adapter stores as a tag on the item view. When guidance applies
 * and the parental-guidance preference is enabled, LockActivity is launched and playback continues
 * only on RESULT_OK for request code 0. When guidance applies but the preference is off, a confirm
 * dialog is shown instead. Without guidance, the episode goes straight to OnVideoSelectedHelper.
 */
package uk.co.quarator.android.iplayerradio.featuredclips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.parentalguidance.LockActivity;
import uk.co.quarator.android.iplayerradio.parentalguidance.ParentalGuidanceSharedPreferences;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class VideoClipsFragment extends ClipsFragment {

    private static final String TAG = VideoClipsFragment.class.getName();
	
    /**
     * Holds the episode that is waiting on LockActivity across the activity round trip, for use in
     * onActivityResult.
     */
    private Episode mClickedParentalGuidanceEpisode;

    OnVideoSelectedHelper mVideoSelectedHelper;
    
    private ParentalGuidanceSharedPreferences mParentalGuidancePrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVideoSelectedHelper = new OnVideoSelectedHelper(getActivity());
		mParentalGuidancePrefs = new ParentalGuidanceSharedPreferences(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cleared here, so that selections arriving after destruction are ignored by
		// videoSelectedPostParentalGuidanceCheck.
		mVideoSelectedHelper = null;
	}
	
	@Override
    protected ModelLoaderTask <List <Episode>> createV2SpecificGetClipsTask(String stationId) {
		ModelLoaderTask <List <Episode>> task = mFeedSupportCompat.getModelServices().getProgrammeServices().createStationVideoClipsTask(stationId, 1);
    	return task;
    }

	@Override
	protected int getNoneFoundMessage() {
		return R.string.video_clips_none_found;
	}
	
    @Override
    protected ListAdapter createClipsAdapter() {
    	return new VideoClipsListAdapter(getActivity(), getTaskHandler(), getClips(), mV2TaskHelper.getTaskQueue());
    }

	@Override
	protected AdapterView.OnItemClickListener createOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The episode is read from the view tag that ClipsListAdapter.getView sets, not
				// looked up by position.
				Episode episode = (Episode)view.getTag();
	        	Object taggedObject = view.getTag(R.id.video_clip_parental_guidance);
	        	// The instanceof test is false for null on its own, so a cleared tag takes the
	        	// no-guidance branch.
	        	if (taggedObject != null && taggedObject instanceof String) {
	        		// Parental guidance applies: show the lock or a warning dialog
	        		String guidanceText = (String) taggedObject;
	        		if (mParentalGuidancePrefs.isEnabled()) {
	        			// Request code 0 matches the only case handled in onActivityResult.
	        			showParentalGuidanceLock(0, episode, guidanceText);
	        		} else {
	        			showParentalGuidanceDialog(guidanceText, episode);
	        		}
	        		
	        	} else {
	        		videoSelectedPostParentalGuidanceCheck(episode);
	        	}
				
			}
		};
	}
	

	/**
	 * Every path to playback passes through here, and this null check is what turns selections
	 * after onDestroy into no-ops.
	 */
	private void videoSelectedPostParentalGuidanceCheck(Episode episode) {
		if (mVideoSelectedHelper != null) {
			mVideoSelectedHelper.onVideoSelected(episode);
		}
	}
	
    public void showParentalGuidanceLock(int requestCode, Episode clicked, String parentalGuidanceText) {
    	// Stored before launching, because the result arrives in a later onActivityResult
    	// callback.
    	mClickedParentalGuidanceEpisode = clicked;

		Intent intent = new Intent(getActivity(), LockActivity.class);
		intent.putExtra("message_intent_key", parentalGuidanceText);
		startActivityForResult(intent, requestCode);
	}
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK starts nothing, and the stored episode is left as it
    	// was.
    	if (resultCode == Activity.RESULT_OK) {
    		switch (requestCode) {
    		case 0:
    			if (mClickedParentalGuidanceEpisode != null) {
    				videoSelectedPostParentalGuidanceCheck(mClickedParentalGuidanceEpisode);
    			}
    		}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }


    private void showParentalGuidanceDialog(String guidance, final Episode clicked) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.parental_guidance);
        builder.setMessage(guidance);
        builder.setCancelable(true);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                    	videoSelectedPostParentalGuidanceCheck(clicked);
                        break;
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
    
}
