/*
 * Builds and shows a full-screen single-choice dialog listing stations fetched in the background,
 * plus an "Alarm sound" entry, and reports the pick to an OnStationPickedListener. buildAndShow
 * seeds the adapter with one placeholder so a loading row shows, queues a GetStationsTaskImpl and
 * shows the dialog. When the task succeeds or fails it marks the adapter loaded and replaces the
 * placeholder; until then, taps on the list are ignored. A pick can come from the dialog's item
 * click or from a row's radio button, and both call the listener and dismiss the dialog kept in
 * mStationSelectAlertDialog.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.StationType;

public class StationPickerDialogBuilder {

	private ModelProviderBgTaskQueueHandler mTaskHandler;

	public StationPickerDialogBuilder(ModelProviderBgTaskQueueHandler taskHandler, Activity activity, String selectedStationId, OnStationPickedListener onStationPickedListener) {

		mActivity = activity;
		mSelectedStationId = selectedStationId;
		mTaskHandler = taskHandler;
		mOnStationPickedListener = onStationPickedListener;

	}

	public AlertDialog buildAndShow() {
		final StationArrayAdapter adapter = new StationArrayAdapter(mActivity);
		// A single placeholder item makes the list draw exactly one row, which getView renders as
		// the loading cell while mIsLoaded is false.
		adapter.add(new Station());
		mTaskHandler.addTask(new GetStationsTaskImpl(adapter));
		// The dialog's checked index is 0, but the radio buttons drawn by getView are checked by
		// matching mSelectedStationId instead.
		int selectStationIndex = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setSingleChoiceItems(adapter, selectStationIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignores a tap on the loading row, which has no real station behind it.
				if (!adapter.mIsLoaded) {
					return;
				}
				Station selectedStation = adapter.getItem(which);
				mOnStationPickedListener.onStationPicked(selectedStation);
				dialog.dismiss();
			}
		});

		// Kept in a field because the radio button listeners inside the adapter's rows also
		// dismiss it.
		mStationSelectAlertDialog = builder.create();
		mStationSelectAlertDialog.setTitle("Select Station");
		mStationSelectAlertDialog.show();

		//Set popup/dialog width here.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Runs after show(), copying the window's current attributes and overriding only width and
		// height so the dialog fills the screen.
		lp.copyFrom(mStationSelectAlertDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		mStationSelectAlertDialog.getWindow().setAttributes(lp);

		return mStationSelectAlertDialog;
	}
	
	private class GetStationsTaskImpl extends GetStationsTaskBase {

		private StationArrayAdapter mStationsAdapter;

		GetStationsTaskImpl(StationArrayAdapter adapter) {
			super(0);
			mStationsAdapter = adapter;
		}

		@Override
		protected void onStationsReceived(List<Station> stations) {
			// Set before clear and add, because those calls notify the list and its rows are then
			// redrawn; mIsLoaded must already select the station row layout.
			mStationsAdapter.setIsLoaded(true);
			mStationsAdapter.clear();
			for (Station station : stations) {
				mStationsAdapter.add(station);
			}
			// Alarm sound is always the last entry, after every fetched station.
			mStationsAdapter.add(new AlarmSound());
		}

		@Override
		public void onFail(ModelProviderException e) {
			mStationsAdapter.setIsLoaded(true);
			mStationsAdapter.clear();
			// On failure the list holds only the Alarm sound entry, so the user can still pick it.
			mStationsAdapter.add(new AlarmSound());
			Toast.makeText(mActivity, "Couldn't get list of stations", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Extra list entry with a fixed title and null station type and categories; the listener
	 * receives it as an ordinary Station.
	 */
	private class AlarmSound extends Station {
		@Override
		public StationType getStationType() {
			return null;
		}

		@Override
		public String getTitle() {
			return "Alarm sound";
		}

		@Override
		public String getId() {
			return "";
		}

		@Override
		public List<String> getCategories() {
			return null;
		}
	}

	public interface OnStationPickedListener {
		void onStationPicked(Station station);
	}

	private class StationArrayAdapter extends ArrayAdapter<Station> {
		private ProgressBar mLoadingProgressBar;
		/**
		 * Chooses which row layout getView inflates, and is read by the dialog's click handler to
		 * ignore early taps.
		 */
		private boolean mIsLoaded = false;

		public StationArrayAdapter(Context context) {
			super(context, 0);
		}

		public void setIsLoaded(boolean isLoaded) {
			mIsLoaded = isLoaded;
			// Fades the loading spinner out over 200 ms; fill-after keeps it invisible once the
			// animation ends.
			final Animation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(200);
			animation.setFillAfter(true);
			if (mLoadingProgressBar != null) {
				mLoadingProgressBar.setAnimation(animation);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView;

			// Each call inflates a new row; convertView is not reused.
			LayoutInflater inflater = mActivity.getLayoutInflater();

			if (!mIsLoaded) {
				rowView = inflater.inflate(R.layout.stations_loading_cell, parent, false);
				// Kept so that setIsLoaded can fade this spinner out later.
				mLoadingProgressBar = (ProgressBar) rowView.findViewById(R.id.loading_spinner);
				final Animation animation = new AlphaAnimation(0f, 1f);
				// The spinner fades in over 200 ms after a 1000 ms delay, so a load that finishes
				// sooner never shows it.
				animation.setStartOffset(1000);
				animation.setDuration(200);
				animation.setFillAfter(true);
				mLoadingProgressBar.setAnimation(animation);
			} else {
				rowView = inflater.inflate(R.layout.station_select_cell, parent, false);
				rowView.setTag(position);
				TextView nameTextView = (TextView) rowView.findViewById(R.id.station_name);
				nameTextView.setText(getItem(position).getTitle());
				RadioButton selectedRadioButton = (RadioButton) rowView.findViewById(R.id.station_radiobutton);
				// The row is checked when its station's id equals the id given to the constructor.
				boolean isSelected = getItem(position).getId().equals(mSelectedStationId);
				selectedRadioButton.setChecked(isSelected);
				// The position is stored in the tag so the click listener can find the station for
				// the row that was clicked.
				selectedRadioButton.setTag(position);
				selectedRadioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						Station selectedStation = getItem(position);
						mOnStationPickedListener.onStationPicked(selectedStation);
						mStationSelectAlertDialog.dismiss();
					}
				});
			}
			return rowView;
		}
	}

	private OnStationPickedListener mOnStationPickedListener;
	private String mSelectedStationId;
	private Activity mActivity;
	private AlertDialog mStationSelectAlertDialog;
}
