/*
 * Lists the stations fetched by a background task, followed by a final "Alarm sound" entry, with a
 * radio button marking the station whose id equals selectedStationId. The adapter starts empty and
 * not loaded, and the GetStationsTaskImpl queued in the constructor fills it. On success it adds
 * the stations and then Alarm sound; on failure it adds only Alarm sound and shows a toast.
 * Tapping either a row or its radio button reports that station and dismisses the dialog.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

public class StationPickerDialog extends CustomPickerDialogBuilder {

    private OnStationPickedListener mOnStationPickedListener;
    private StationArrayAdapter mStationAdapter;
    private String mSelectedStationId;
    private ModelProviderBgTaskQueueHandler mTaskHandler;

    public StationPickerDialog(Context context, int layoutId,
            ModelProviderBgTaskQueueHandler taskHandler, String selectedStationId,
            OnStationPickedListener onStationPickedListener) {
        super(context, layoutId);
        mSelectedStationId = selectedStationId;
        mTaskHandler = taskHandler;
        mOnStationPickedListener = onStationPickedListener;
        ListView stationList = (ListView) mView.findViewById(R.id.alarm_station_list);
        mStationAdapter = new StationArrayAdapter(mContext);
        stationList.setAdapter(mStationAdapter);
        // The task is queued only after the adapter is attached to the list, so its results go
        // into the visible list.
        mTaskHandler.addTask(new GetStationsTaskImpl(mStationAdapter));

    }

    /**
     * A placeholder Station that is always added last, so the list offers at least this one choice
     * even when fetching fails.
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
    };

    private class GetStationsTaskImpl extends GetStationsTaskBase {

        private StationArrayAdapter mStationsAdapter;

        GetStationsTaskImpl(StationArrayAdapter adapter) {
            super(0);
            mStationsAdapter = adapter;
        }

        @Override
        protected void onStationsReceived(List<Station> stations) {
            // Marked as loaded before adding, so the rows that follow use the station cell layout;
            // clearing first stops a repeated callback from duplicating entries.
            mStationsAdapter.setIsLoaded(true);
            mStationsAdapter.clear();
            for (Station station : stations) {
                mStationsAdapter.add(station);
            }
            mStationsAdapter.add(new AlarmSound());
        }

        @Override
        public void onFail(ModelProviderException e) {
            // A failure still leaves Alarm sound as a choice, following the same loaded-then-clear
            // order as success.
            mStationsAdapter.setIsLoaded(true);
            mStationsAdapter.clear();
            mStationsAdapter.add(new AlarmSound());
            Toast.makeText(StationPickerDialog.this.mContext, "Couldn't get list of stations", Toast.LENGTH_SHORT).show();
        }
    }

    private class StationArrayAdapter extends ArrayAdapter<Station> {

        /**
         * While false, getView inflates the loading cell instead of a station row.
         */
        private boolean mIsLoaded = false;

        public StationArrayAdapter(Context context) {
            super(context, 0);
        }

        public void setIsLoaded(boolean isLoaded) {
            this.mIsLoaded = isLoaded;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a fresh row is inflated for every call.
            LayoutInflater inflater = (LayoutInflater) StationPickerDialog.this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row;
            if (mIsLoaded == false) {
                row = inflater.inflate(R.layout.stations_loading_cell, parent, false);
            } else {
                row = inflater.inflate(R.layout.station_select_cell, parent, false);
                // The position is stored as a tag on both the row and its radio button, so one
                // listener can read it back from whichever view was clicked.
                row.setTag(position);
                TextView nameTextView = (TextView) row.findViewById(R.id.station_name);
                nameTextView.setText(getItem(position).getTitle());
                View.OnClickListener stationSelected = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        mOnStationPickedListener.onStationPicked(getItem(position));
                        mDialogFragment.dismiss();
                    }
                };
                RadioButton selectedRadioButton = (RadioButton) row
                        .findViewById(R.id.station_radiobutton);
                // A row is checked when its id equals selectedStationId; equals is called on the
                // item's id, so each station needs a non-null id.
                selectedRadioButton.setChecked(getItem(position).getId()
                        .equals(mSelectedStationId));
                selectedRadioButton.setTag(Integer.valueOf(position));
                selectedRadioButton.setOnClickListener(stationSelected);
                row.setOnClickListener(stationSelected);
            }
            return row;
        }
    }

    /**
     * Receives the chosen station, either a fetched one or the Alarm sound placeholder.
     */
    public interface OnStationPickedListener {

        void onStationPicked(Station station);
    }
}
