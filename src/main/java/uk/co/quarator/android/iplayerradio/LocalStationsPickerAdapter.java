/*
 * Backs the local station list. Each row shows a station title and a checkbox, whose checked state
 * comes from SelectedStationManager and whose changes are reported back to it by position. Every
 * row view created is also kept as a weak reference. This lets setStationChecked, enableChecking,
 * disableChecking and setEditing update live rows in place rather than rebinding the list. Edit
 * mode shows the checkboxes and moves titles right by a dimension resource, animated when toggled
 * and set directly when a row is bound.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.util.AnimationListenerAdapter;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Adapter class for use with the localStationsPickerActivity list view.
 * allows efficient display of stations with the ability to select and unselect stations.
 *
 */
public class LocalStationsPickerAdapter extends BaseAdapter {

    private static final long SHORT_ANIM_DURATION = 200;
    private static final String TAG = LocalStationsPickerAdapter.class.getCanonicalName();
    private final SelectedStationManager mSelectedStationManager;
    private boolean mEditing = false;
    private boolean mCheckingEnabled = true;
    private final List<Station> mStations;
    /**
     * Holds every row view ever inflated; entries whose view has been collected are skipped by the
     * loops that walk this list.
     */
    private final List<WeakReference<View>> mViews;
    private Context mContext;
    
    public static interface SelectedStationManager {
        
        void onStationCheckChanged(int stationIndex, boolean isChecked);

        boolean getSelected(int stationIndex);
    }
    
    LocalStationsPickerAdapter(Context context, List<Station> stations, SelectedStationManager manager) {
        super();
        mContext = context;
        mStations = stations;
        mViews = new ArrayList<WeakReference<View>>();
        mSelectedStationManager = manager;

    }

    @Override
    public int getCount() {
        return mStations.size();
    }

    @Override
    public Object getItem(int position) {
        return mStations.get(position);
    }

    /**
     * The id is derived from the station id's hashCode, so it follows the station rather than its
     * position.
     */
    @Override
    public long getItemId(int position) {
        final Station station = mStations.get(position);
        return station.getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (convertView == null) {
            v = createRowView();
        }
        
        final ViewHolder tag = (ViewHolder) v.getTag();

        final Station station = mStations.get(position);
        tag.mStation = station;
        tag.mTextView.setText(station.getTitle());
        // Clears any translate left filled-after by an animated switch into edit mode, so that the
        // margin set below is the only shift on a rebound row.
        tag.mTextView.clearAnimation();
        
        // A recycled row gets a fresh listener holding its new position. It is set before
        // setChecked, so that a state change on rebinding is reported with the current index
        // rather than the row's previous one.
        tag.mCheckBox.setOnCheckedChangeListener(new StationCheckChangeListener(position));

        boolean isSelected = mSelectedStationManager.getSelected(position);
        tag.mCheckBox.setChecked(isSelected);
        
        // row level click listener means that these cease to be clickable
        tag.mCheckBox.setClickable(false);
        tag.mCheckBox.setFocusable(false);
        
        // Selected rows stay enabled even when checking is disabled, so they can still be unticked
        // at the limit.
        tag.mCheckBox.setEnabled(isSelected || mCheckingEnabled);
        tag.mCheckBox.clearAnimation();
        
        // Binding uses the margin rather than an animation, so rows that scroll into view match
        // the current mode without moving.
        setCellEditing(tag, mEditing, false);

        return v;
    }
    
    private View createRowView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.local_station_cell, null);
        ViewHolder tag = new ViewHolder();
        tag.mContainer = (ViewGroup) v;
        tag.mCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
        tag.mTextView = (TextView) v.findViewById(R.id.station_name);
        v.setTag(tag);

        WeakReference<View> viewRef = new WeakReference<View>(v);
        if (!mViews.contains(viewRef)) {
            mViews.add(viewRef);
        }
        return v;
    }

    
    /**
     * Class to wrap row views allowing less stationId based lookups
     */
    public static class ViewHolder {
        public CheckBox mCheckBox;
        public TextView mTextView;
        public ViewGroup mContainer;
        public Station mStation;
    }

    public void onStationCheckChanged(int stationIndex, boolean isChecked) {
        mSelectedStationManager.onStationCheckChanged(stationIndex, isChecked);
    }

    
    /**
     * The manager is updated first, then every live row showing this station has its checkbox set.
     * Rows are matched by station id because recycled views may no longer sit at stationIndex.
     * Each setChecked that changes state fires the row's listener, so the manager sees the change
     * again.
     */
    public void setStationChecked(int stationIndex, boolean isChecked) {
        onStationCheckChanged(stationIndex, isChecked);
        String stationId = mStations.get(stationIndex).getId();
        for (WeakReference<View> viewWR : mViews) {
            View v = viewWR.get();
            if (v != null) {
                ViewHolder tag = (ViewHolder) v.getTag();
                if (stationId.equals(tag.mStation.getId())) {
                    tag.mCheckBox.setChecked(isChecked);
                }
            }
        }
    }
    
    public void enableChecking() {
        mCheckingEnabled = true;
        for (WeakReference<View> viewWR : mViews) {
            View v = viewWR.get();
            if (v != null) {
                ViewHolder tag = (ViewHolder) v.getTag();
                tag.mCheckBox.setEnabled(true);
            }
        }
    }
    
    /**
     * Only unchecked rows are disabled, and the row for stationId is exempt, so checked stations
     * can still be unticked.
     */
    public void disableChecking(String stationId) {
        mCheckingEnabled = false;
        
        for (WeakReference<View> viewWR : mViews) {
            View v = viewWR.get();
            if (v != null) {
                ViewHolder tag = (ViewHolder) v.getTag();
                
                if (!tag.mCheckBox.isChecked() 
                        && !stationId.equals(tag.mStation.getId())) {
                    tag.mCheckBox.setEnabled(false);
                }
            }
        }
    }
    
    public boolean getCheckingEnabled() {
        return mCheckingEnabled;
    }

    public void setEditing(boolean isEditing) {
        // Returning early on no change stops the translate and fade animations from replaying.
        if (mEditing == isEditing)
            return;
        mEditing = isEditing;

        int count = 0;
        for (WeakReference<View> viewWR : mViews) {
            View v = viewWR.get();
            if (v != null) {
                count++;
                ViewHolder tag = (ViewHolder) v.getTag();
                setCellEditing(tag, mEditing, true);
            }
            else {
                Log.d(TAG, "found released view");
            }
        }
        
        Log.d(TAG, "switched " + count + " cells");
    }

    private void updateLeftMargin(final ViewHolder tag, int leftMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tag.mTextView.getLayoutParams();
        lp.leftMargin = leftMargin;
        tag.mContainer.updateViewLayout(tag.mTextView, lp);
    }

    private void setCellEditing(final ViewHolder tag, boolean edit, boolean animated) {
        final int dimensionValue = (int) mContext.getResources()
                .getDimension(R.dimen.local_stations_edit_shift_x);

        // Entering with animation shifts the title only visually, using a filled-after translate,
        // while its margin stays 0 until the row is next bound. Entering without animation sets
        // the margin directly.
        if (edit) {
            if (animated) {
                TranslateAnimation ta = new TranslateAnimation(0, dimensionValue, 0, 0);
                ta.setDuration(SHORT_ANIM_DURATION);
                ta.setFillEnabled(true);
                ta.setFillAfter(true);
                tag.mTextView.startAnimation(ta);
            } else {
                updateLeftMargin(tag, dimensionValue);
            }
            
            if (animated) {
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(SHORT_ANIM_DURATION);
                tag.mCheckBox.startAnimation(aa);
            }
            tag.mCheckBox.setVisibility(View.VISIBLE);
        }
        else {
            // When leaving, the margin is reset first and the translate then slides the title back
            // from the shifted position to 0.
            updateLeftMargin(tag, 0);
            if (animated) {
                TranslateAnimation ta = new TranslateAnimation(dimensionValue, 0, 0, 0);
                ta.setDuration(SHORT_ANIM_DURATION);
                tag.mTextView.startAnimation(ta);
            }
            
            if (animated) {
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(SHORT_ANIM_DURATION);
                // The checkbox is hidden only when its fade-out ends, so it stays visible while
                // fading.
                aa.setAnimationListener(new AnimationListenerAdapter() {
                    public void onAnimationEnd(Animation animation) {
                        tag.mCheckBox.setVisibility(View.INVISIBLE);
                    }
                }); 
                tag.mCheckBox.startAnimation(aa);
            }
            else {
                tag.mCheckBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean getEditing() {
        return mEditing;
    }

    
    /**
     * Holds the position it was bound with; getView replaces it each time the row is rebound.
     */
    private class StationCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final int mStationIndex;

        public StationCheckChangeListener(int stationIndex) {
            this.mStationIndex = stationIndex;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LocalStationsPickerAdapter.this.onStationCheckChanged(mStationIndex, isChecked);
        }
    }
}
