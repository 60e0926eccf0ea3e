/*
 * Supplies list rows that show each station's title and logo. Logos are fetched by tasks on the
 * shared BackgroundTaskQueue rather than in getView. A row's tag holds its station id, and a
 * finished task applies its logo only if the row still carries the same id, because ListView
 * reuses rows while loads are pending. Reused rows are reset to the placeholder first, so a stale
 * logo is not shown while the new one loads.
 */
package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;

public class StationsListAdapter extends BaseAdapter {

	Context mContext;
	List<Station> mStations;
	private BackgroundTaskQueue mBackgroundTaskQueue;

	public StationsListAdapter(Context context, List<Station> stations, BackgroundTaskQueue backgroundTaskQueue) {
		mContext = context;
		mStations = stations;
		mBackgroundTaskQueue = backgroundTaskQueue;
	}

	@Override
	public int getCount() {
		return mStations.size();
	}

	@Override
	public Station getItem(int position) {
		return mStations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.my_radio_station_config_station_list_row, parent, false);
		} else {
			// A recycled row still shows the previous station's logo until this reset.
			ImageView logoImageView = getStationLogoImageView(view);
			logoImageView.setImageResource(R.drawable.img_placeholder);
		}
		
		Station station = mStations.get(position);

		// The tag must be set before the task is created, because its constructor reads the
		// station id from here.
		view.setTag(station.getId());
		
		TextView stationNameTextView = getStationNameTextView(view);
		ImageView stationLogoImageView = getStationLogoImageView(view);

		stationNameTextView.setText(station.getTitle());
		stationLogoImageView.setContentDescription(station.getTitle());

		// Load the station logo in the background
		mBackgroundTaskQueue.addTask(new GetStationLogoTask(view));
		
		return view;
	}

	private TextView getStationNameTextView(View view) {
		return (TextView)view.findViewById(R.id.station_name);
	}

	private ImageView getStationLogoImageView(View view) {
		return (ImageView)view.findViewById(R.id.station_logo);
	}
	
	private void onLogoReceived(View view, Drawable drawable) {
		ImageView stationLogoImageView = getStationLogoImageView(view);
		// The fade-in starts as the drawable is swapped in.
		stationLogoImageView.startAnimation(new FadeInAnim());
		stationLogoImageView.setImageDrawable(drawable);

	}
	
	private class GetStationLogoTask extends GetStationUIImageTaskBase {

		private View mView;
		private String mStationId;

		public GetStationLogoTask(View view) {
			// The station id is read from the tag at construction, fixing which station the task
			// belongs to. "landscape-epg-logo" is passed unchanged to the base class.
			super((String)view.getTag(), "landscape-epg-logo");
			mView = view;
			// A separate copy is kept because the row's tag may change before loading finishes.
			mStationId = (String)view.getTag();
		}

		@Override
		protected void onDrawableLoaded(Drawable drawable) {
			// Ignore results for views that have since been recycled for another station
			if (mStationId.equals(mView.getTag())) {
				// This runs only when the row still shows the station that the task was created
				// for.
				onLogoReceived(mView, drawable);
			}
		}
	}
}
