/*
 * Backs the favourite tracks list: each row shows a track's artist and title. When the track has
 * an artist id, the row also shows an artist thumbnail loaded in the background. Row views are
 * reused through a ViewHolder. The artist id is stored as the image view's tag, and it decides
 * both whether a new thumbnail load starts and whether a finished load may still set its bitmap.
 * updateTracks swaps in a new list and refreshes the rows.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetArtistThumbnailImageTaskHelperBase;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist.SegmentEvent;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;

public class FavouriteTracksAdapter extends BaseAdapter {
	
	private static final String TAG = FavouriteTracksAdapter.class.getCanonicalName();
	
	/**
	 * Caches the child views of one row so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		View container;
		ImageView image;
		TextView artistName;
		TextView trackTitle;
	}
	
	private Context mContext;

	private ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
	private List<SegmentEvent> mTracks;

    public FavouriteTracksAdapter(final List<SegmentEvent> tracks, final ModelProviderBgTaskQueueHandler thumbnailBgTaskHandler, Context context) {
		mBackgroundTaskQueueHandler = thumbnailBgTaskHandler;
		// The list reference is held as given, so the caller's later changes appear at the next
		// refresh.
		mTracks = tracks;
		mContext = context;
	}

    public void updateTracks(List<SegmentEvent> tracks) {
        mTracks = tracks;
        // Makes the list view rebuild its rows from the new list.
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return mTracks.size();
	}

	@Override
	public SegmentEvent getItem(final int position) {
		return mTracks.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, final View reuseView, final ViewGroup parent) {
		View container = reuseView;
		final ViewHolder viewHolder;
		if (reuseView == null) {
            container = LayoutInflater.from(parent.getContext()).inflate(R.layout.favouritetracks_row, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.container = container;
			viewHolder.image = (ImageView) container.findViewById(R.id.image);
			viewHolder.artistName = (TextView) container.findViewById(R.id.artist);
			viewHolder.trackTitle = (TextView) container.findViewById(R.id.track_title);

			// Stored under a key id, which leaves the plain tag of each view free. The image
			// view's plain tag carries the artist id.
			container.setTag(R.id.track_list_view_holder, viewHolder);
		} else {
			viewHolder = (ViewHolder) container.getTag(R.id.track_list_view_holder);
		}

		final SegmentEvent track = mTracks.get(position);
		viewHolder.artistName.setText(track.getArtistName());
		viewHolder.trackTitle.setText(track.getTrackName());
		
		String artistId = track.getArtistId();

		
		//
		// Using a Tag enables us to handle the case where views are reused
		// by the BaseAdapter routines. The tag helps us to know when the artist
		// associated with this view has changed because of recycling. 
		//
		viewHolder.image.clearAnimation();
		
		// A reload starts only when the artist differs from the one the image was last tagged
		// with. For example, a row recycled from artist a to artist b is retagged b, cleared and
		// starts loading b. The same artist again keeps its bitmap and starts nothing.
		if(artistId != null && !artistId.equals(viewHolder.image.getTag())) {
			viewHolder.image.setTag(artistId);
			viewHolder.image.setImageBitmap(null);
			final GetArtistThumbnailImageTaskHelper thumbnailTaskHelper = new GetArtistThumbnailImageTaskHelper(mContext, artistId, viewHolder.image);
			thumbnailTaskHelper.setHandler(mBackgroundTaskQueueHandler);
			thumbnailTaskHelper.start();
		} else if (artistId == null) { 	
			//
			// The track has no artist id, so reset the image to the
			// 'no image' basic view (also clearing anything left from recycling).

			viewHolder.image.setTag(artistId);
			viewHolder.image.setImageBitmap(null);
		}
		

		return container;
	}
	
	
	public void clear() {
		
	}
	
	
	private class GetArtistThumbnailImageTaskHelper extends GetArtistThumbnailImageTaskHelperBase {

		private ImageView mImageView;
		private String mArtistId;

		public GetArtistThumbnailImageTaskHelper(Context context, final String artistId, final ImageView imageView) {
			super(context, artistId);
			mArtistId = artistId;
			mImageView = imageView;
		}

		@Override
		protected void onModelResourceLoaded(final Bitmap bitmap) {
			// If the row was recycled before the load ended, the tag no longer equals this artist
			// and the bitmap is dropped. For a tag changed from a to b, a load for a that finishes
			// later does nothing.
			if (isValid()) {
                mImageView.setImageBitmap(bitmap);
				// Fades the image in over 250 milliseconds.
				mImageView.setAnimation(new FadeInAnim(250L));
			}
		}
		 
		@Override
		protected boolean isValid() {
			return mArtistId.equals(mImageView.getTag());
		}
        
    }

}
