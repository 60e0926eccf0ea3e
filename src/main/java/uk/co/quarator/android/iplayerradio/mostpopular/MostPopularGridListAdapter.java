/*
 * Grid adapter for the most popular screen. It inflates or reuses an item view, sizes it to half
 * the grid's inner width, and gives the image box a 16:9 shape. It then fills in the title,
 * duration and subtitle, tags the view with the episode, and starts an image load. When the
 * thumbnail arrives, onEpisodeImageReceived shows it with a fade-in and hides the item's spinner.
 */
package uk.co.quarator.android.iplayerradio.mostpopular;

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
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

public class MostPopularGridListAdapter extends EpisodeGridListAdapter {

	
	public MostPopularGridListAdapter(Activity context, ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler, List<Episode> episodes, BackgroundTaskQueue taskQueue) {
		super(context, backgroundTaskQueueHandler, episodes, taskQueue);
	}

	@Override
	public void onEpisodeImageReceived(View view, Bitmap episodeImage) {
		ImageView imageView = ((ImageView)view.findViewById(R.id.most_popular_image));
		imageView.setImageBitmap(episodeImage);
		imageView.setVisibility(View.VISIBLE);
		imageView.setAnimation(new FadeInAnim());
		view.findViewById(R.id.most_popular_image_spinner).setVisibility(View.GONE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A recycled view may still show the previous episode's image. Its animation is cleared
		// and the image hidden until this episode's bitmap arrives.
		if (convertView != null) {
			view = convertView;
			ImageView imageView = ((ImageView)view.findViewById(R.id.most_popular_image));
			imageView.clearAnimation();
			imageView.setVisibility(View.INVISIBLE);
		}
		else {
			LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.most_popular_grid_item, parent, false);
		}
		
		if (parent != null) {
			View imageViewContainter = view.findViewById(R.id.most_popular__image_container);
			// The grid is treated as two columns. For example, a parent 1000 wide with 20 padding
			// on each side gives (1000 - 40) / 2 = 480 per column.
			int columnWidth = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / 2;
			
			ViewGroup.LayoutParams viewParms = view.getLayoutParams();
			// Layout params are only reassigned when the value differs, which avoids requesting a
			// layout on every bind.
			if (viewParms.width != columnWidth) {
				viewParms.width = columnWidth;
				view.setLayoutParams(viewParms);
			}
			final float heightToWidthRatio = (9f/16f);
			int imageWidth = columnWidth - (view.getPaddingLeft() + view.getPaddingRight());
			// The height is derived from the width at a 9:16 ratio. With a 480 column and 8
			// padding on each side, the image width is 464 and the height is (int)(464 * 0.5625) =
			// 261.
			int imageHeight = (int)(imageWidth * heightToWidthRatio);
			
			
			ViewGroup.LayoutParams imageParams = imageViewContainter.getLayoutParams();
			
			if (imageParams.height != imageHeight) {
				imageParams.height = imageHeight;
				imageViewContainter.setLayoutParams(imageParams);
			}
				
		}
		
		Episode episode = mEpisodes.get(position);
		// The tag must be set before load, because the image helper's validity check compares the
		// view's tag with its episode.
		view.setTag(episode);

		TextView title = (TextView)view.findViewById(R.id.most_popular_title);
		title.setText(episode.getTitle());
		
		TextView duration = (TextView)view.findViewById(R.id.most_popular_length);
		// The episode duration is multiplied by 1000 before it is passed to
		// DurationHelper.getShortTime.
		duration.setText(DurationHelper.getShortTime(episode.getDuration()*1000));

		TextView subtitle = (TextView)view.findViewById(R.id.most_popular_subtitle);
		subtitle.setText(episode.getSubTitle());

		GetEpisodeGridImageHelper taskHelper = new GetEpisodeGridImageHelper(episode, view);
		taskHelper.load();
		
		return view;
	}
}
