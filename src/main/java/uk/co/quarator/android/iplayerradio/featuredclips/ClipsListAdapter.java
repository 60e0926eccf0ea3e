package uk.co.quarator.android.iplayerradio.featuredclips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.DurationHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.mostpopular.EpisodeGridListAdapter;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

/**
 * List adapter for the clip lists (audio or video). The adapter expects to be
 * hooked into a two-column GridView and sizes each item to fit.
 * The adapter doesn't do much other than display the clip information (via inner 
 * episode).
 */
public abstract class ClipsListAdapter extends EpisodeGridListAdapter {

	public ClipsListAdapter( Activity context, ModelProviderBgTaskQueueHandler taskHandler, List <Episode> episodes, BackgroundTaskQueue taskQueue )
	{
		super( context, taskHandler, episodes, taskQueue );
	}

	/**
	 * Called when an image loads for a recycled row; the spinner is hidden only if it is still on
	 * screen.
	 */
	@Override
	public void onEpisodeImageReceived(View view, Bitmap episodeImage) {

        ImageView iv = (ImageView) view.findViewById(R.id.video_clip_image);
        iv.setImageBitmap(episodeImage);
		iv.setVisibility(View.VISIBLE);
        iv.setAnimation(new FadeInAnim());

        View spinner = view.findViewById(R.id.video_clip_image_spinner);
        if (spinner.isShown()) {
        	spinner.setVisibility(View.GONE);
        }
    }	

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewToUse = null;

		// Recycled rows may still show the previous clip's image, so it is hidden and its fade
		// stopped until the new image loads.
		if (convertView != null) {
			
			viewToUse = convertView;
			
			// Clear the episode image from the last use of the view. If
			// required, it will be added back in once it has been loaded.
            ImageView imageView = (ImageView)viewToUse.findViewById(R.id.video_clip_image);
            imageView.clearAnimation();
            imageView.setVisibility(View.INVISIBLE);
        } else {
        	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	viewToUse = inflater.inflate(R.layout.video_clip_grid_item, parent, false);
        }

		// Resize the parent view to fit in with the grid
		if (parent != null) {

			View imageViewContainer = viewToUse.findViewById(R.id.video_clip_image_container);
			
			// Set the width of the main layout to be correct for the grid
			int columns = 2;
			int parentWidth = parent.getWidth();
			int currentWidth = parentWidth - parent.getPaddingLeft() - parent.getPaddingRight();
			// For example, 1000px wide with 20px padding each side leaves 960, so each column is
			// 480px.
			int desiredWidth = currentWidth / columns;
			ViewGroup.LayoutParams viewParms = viewToUse.getLayoutParams();
			// Setting layout params only when changed avoids a fresh layout pass on every bind.
			if (viewParms.width != desiredWidth) {
				viewParms.width = desiredWidth;
				viewToUse.setLayoutParams(viewParms);
			}
			
			// Set the height of the image view, again by making the assumption that
			// the grid contains two columns
			float imageToBoxRatio = 0.5625f; // 16:9
			int imageViewWidth = desiredWidth - (viewToUse.getPaddingLeft() + viewToUse.getPaddingRight());
			// For example, a 480px item with 16px padding on each side gives a 448px-wide image
			// and a height of 252px.
			int imageViewHeight = (int) (imageViewWidth * imageToBoxRatio);
			ViewGroup.LayoutParams parms = imageViewContainer.getLayoutParams();
			if (parms.height != imageViewHeight) {
				parms.height = imageViewHeight;
				imageViewContainer.setLayoutParams(parms);				
			}
			
		}
		
        Episode episode = mEpisodes.get(position);
        
        // The episode tag is what VideoClipsFragment reads back on click.
        viewToUse.setTag(episode);

        TextView title = (TextView) viewToUse.findViewById(R.id.video_clip_title);
        title.setText(episode.getTitle());

        TextView subtitle = (TextView) viewToUse.findViewById(R.id.video_clip_subtitle);
        subtitle.setText(episode.getSubTitle());

        TextView length = (TextView) viewToUse.findViewById(R.id.video_clip_length);
        String contentDesc = mActivity.getString(R.string.promotion_play_item_content_desc, episode.getTitle(), episode.getSynopsis());
        int duration = episode.getDuration();
        
        // A zero or negative duration hides the length label and leaves it out of the content
        // description.
        if (duration <= 0) {
        	length.setVisibility(View.GONE);
        } else {
        	// Duration is held in seconds and converted to milliseconds for DurationHelper.
        	contentDesc += " " + DurationHelper.getToLongTime(duration*1000);
            length.setText(DurationHelper.getShortTime(duration * 1000));
           	length.setVisibility(View.VISIBLE);
        }
        
        Log.d(TAG, "setting contentDescription for " + episode.getTitle() + ": " + contentDesc);
        
        viewToUse.setContentDescription(contentDesc);
        
		// Starts the image load for this row, which ends in onEpisodeImageReceived.
		new EpisodeGridListAdapter.GetEpisodeGridImageHelper(episode, viewToUse).load();

        return viewToUse;
    }
	
}
