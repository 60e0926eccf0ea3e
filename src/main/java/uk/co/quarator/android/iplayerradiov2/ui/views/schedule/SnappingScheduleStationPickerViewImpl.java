/*
 * Shows the schedule's station picker as a snapping list of station items, each as wide as a
 * dimension resource. setStationListCount builds the adapter and setSelectedStation moves the
 * selection. A snap on an item sends its position to the selection listener. A selection can be
 * set before any adapter exists: the position is stored and passed to the snapping list, and only
 * the item refresh is skipped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.schedule;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.schedule.StationPickerItemView;
import uk.co.quarator.android.iplayerradiov2.ui.views.snapping.SnappingListView;

public final class SnappingScheduleStationPickerViewImpl extends SnappingListView implements ScheduleStationPickerView {
	
	private static final String TAG = SnappingScheduleStationPickerViewImpl.class.getSimpleName();
	ScheduleStationSelectedListener stationSelectedListener;
	private StationPickerAdapter adapter;
	ItemEventListener<StationPickerItemView> viewWillAppearListener;
	/**
	 * Last position given to setSelectedStation; starts at 0 and becomes the old item to rebind on
	 * the next change.
	 */
	int selectedStation = 0;
	/**
	 * Set by onAttachedToWindow and cleared by onDetachedFromWindow, and read only in
	 * onItemSnapped.
	 */
	private boolean attached = false;
	
	public SnappingScheduleStationPickerViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		int widthPixels = getResources().getDimensionPixelSize(R.dimen.schedule_station_picker_item_width);
		setListItemWidth(widthPixels);
	}

	public SnappingScheduleStationPickerViewImpl(Context context) {
		this(context, null, 0);
	}
	
	public SnappingScheduleStationPickerViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public void setScheduleStationSelectedListener(ScheduleStationSelectedListener listener) {
		this.stationSelectedListener = listener;
	}

	@Override
	public void setStationListCount(int count) {
		// Each call replaces any earlier adapter with a new one, so the count is never changed in
		// place.
		adapter = new StationPickerAdapter(this);
		adapter.setStationCount(count);
		setAdapter(adapter);
	}

	@Override
	public void setViewWillAppearListener(ItemEventListener<StationPickerItemView> viewWillAppearListener) {
		this.viewWillAppearListener = viewWillAppearListener;
	}
	
	@Override
	public void setSelectedStation(int selectedStation) {
		// Negative positions are ignored: the stored selection, the list's selection and the items
		// all stay as they were.
		if(selectedStation >= 0) {
			int oldSelected = this.selectedStation;
			this.selectedStation = selectedStation;
			
			super.setSelectedItem(selectedStation);
			if(adapter != null) {
				super.refreshSelection();
				// Both the old and the new item are rebound so each redraws with its new state.
				// Moving from 2 to 5 notifies items 2 and 5; reselecting 5 notifies 5 twice.
				adapter.notifyItemChanged(oldSelected);
				adapter.notifyItemChanged(this.selectedStation);
				postInvalidate();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	// The selection listener is only told about snaps while the view is attached
	@Override
	protected void onItemSnapped(int position) {
		super.onItemSnapped(position);
		if(attached) {
			stationSelectedListener.onStationSelected(position);
		}
	}
	
}
