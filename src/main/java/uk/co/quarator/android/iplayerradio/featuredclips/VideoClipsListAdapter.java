/*
 * Extends the shared clip grid adapter by tagging each item view with the episode's
 * parental-guidance text when it has guidance. VideoClipsFragment reads that tag on click to
 * decide whether to show a lock or a warning first.
 */
package uk.co.quarator.android.iplayerradio.featuredclips;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

public class VideoClipsListAdapter extends ClipsListAdapter {

	public VideoClipsListAdapter( Activity context, ModelProviderBgTaskQueueHandler tqh, List <Episode> episodes, BackgroundTaskQueue taskQueue )
	{
		super( context, tqh, episodes, taskQueue );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent may hand back a recycled convertView, whose guidance tag can still hold an
		// earlier episode's text until it is reset below.
		View view = super.getView(position, convertView, parent);

		// Default to no parental guidance information. Any real information
		// of guidance will be stored in the tag for the view.
		view.setTag(R.id.video_clip_parental_guidance, null);
		
        // Uses the same position as the base adapter, so the tag matches the episode already bound
        // to this view.
        Episode episode = mEpisodes.get(position);
        
        if (episode.hasGuidance()) {

        	String parentalGuidanceText = episode.getParentalGuidanceText();
            view.setTag(R.id.video_clip_parental_guidance, parentalGuidanceText);
        
        }                
		
		return view;
	}

}
