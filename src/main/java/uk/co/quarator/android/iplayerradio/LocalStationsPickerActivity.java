/*
 * Lists the local stations and lets the user either open one or, in edit mode, tick up to
 * MAX_LOCAL_STATIONS of them as favourites. Saved ids are copied from Prefs into mStationIds and
 * counted in mCheckCount; ticks change only that buffer until the user leaves edit mode, when the
 * whole list is written back. Stations come from the feed cache when one is available, otherwise
 * from a queued background task, and either way reach stationsReceived, which filters them to
 * local ones and builds the adapter. Check changes travel from the adapter through mCheckedManager
 * into onStationCheckChanged, which updates the count and turns the adapter's checking on or off
 * at the limit.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.StationsFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.StationType;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.AnimationListenerAdapter;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

/**
 * 
 * Activity to allow multiple selection of stations for future convenience access.
 *
 */
public class LocalStationsPickerActivity extends RadioNavActionBarActivity {

    protected static final String TAG = LocalStationsPickerActivity.class.getCanonicalName();

    /**
     * Selection limit: when mCheckCount reaches this value, unchecked rows are disabled until one
     * station is unticked.
     */
    public static final int MAX_LOCAL_STATIONS = 3;
    
    private ListView mListView;
    
    private List<Station> mStations;
    private LocalStationsPickerAdapter mAdapter;
    
    // buffered list of selected, replace preference values in edit state change
    private List<String> mStationIds;
    private Prefs mPrefs;
    
    private Button mEditButton;
    private TextView mPersonaliseMessage;
    private TextView mSelectionStatusMessage;
    private String mSelectedFormat;
    private String mSelectedSingleFormat;
    
    private StatsManager mStatsManager;
    /**
     * Kept equal to mStationIds.size() by onStationCheckChanged; it drives the limit, the status
     * text and the tick icon.
     */
    private int mCheckCount;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_stations_picker);
        
        mListView = (ListView) findViewById(R.id.local_stations_list_view);
        mListView.setOnItemClickListener(mItemSelectedListener);

        mPrefs = new Prefs(getApplicationContext());
        mStationIds = new ArrayList<String>(mPrefs.getLocalStationsIds());
        // Starts from the stored selection, so a user who already saved three stations opens the
        // screen at the limit.
        mCheckCount = mStationIds.size(); 
        mEditButton= (Button) findViewById(R.id.edit_button);
        mPersonaliseMessage = (TextView) findViewById(R.id.personalise_message);
        mSelectionStatusMessage = (TextView) findViewById(R.id.selection_status_message);
        mSelectedSingleFormat = getResources().getString(R.string.selected_one_left_format);
        mSelectedFormat = getResources().getString(R.string.selected_format);        
        
        mStatsManager = StatsManager.getInstance(getApplicationContext());
        
        setup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        mStatsManager.trackView(getString(R.string.local_radio_page));
    }
    
    private AdapterView.OnItemClickListener mItemSelectedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onStationClicked(position);
        }
    };
    
    /**
     * Connects the adapter to this activity's buffer: the adapter asks whether a row is selected
     * and reports changes by index into mStations, which is the filtered list.
     */
    private LocalStationsPickerAdapter.SelectedStationManager mCheckedManager = new LocalStationsPickerAdapter.SelectedStationManager() {

        @Override
        public void onStationCheckChanged(int stationIndex, boolean isChecked) {
            LocalStationsPickerActivity.this.onStationCheckChanged(stationIndex, isChecked);
        }

        @Override
        public boolean getSelected(int stationIndex) {
            // Selection is decided by station id in the buffer, not by checkbox state, so recycled
            // rows show the right tick.
            String stationId = mStations.get(stationIndex).getId();
            return mStationIds.contains(stationId);
        }
    };

    protected void onStationClicked(int position) {
        Station clicked = mStations.get(position);
        String stationId = clicked.getId();
        
        // In edit mode a click toggles the row's tick; otherwise it opens the station.
        if (mAdapter.getEditing()) {
            //toggle check state
            boolean willBeChecked = !mCheckedManager.getSelected(position);
            
            // Checking a new station is ignored once the limit is reached. For example, with three
            // ticked, mCheckCount is 3, checking is disabled, and a fourth click does nothing;
            // unticking one drops the count to 2 and enables checking again.
            if (willBeChecked) {
                if (mAdapter.getCheckingEnabled()) {
                    mAdapter.setStationChecked(position, true);
                }
            }
            else {
                //can always unselect
                mAdapter.setStationChecked(position, false);
            }
        }
        else {
            //in view state open this station and make it the selected dial station
            String name = clicked.getTitle();
            String outletId = clicked.getOutletId();
            // Always passed as true when saving the dial station from this screen.
            boolean isOnAir = true;
            Intent intent = new Intent(getApplicationContext(), ProgrammePageTabPagerActivity.class);
            intent.putExtra(IntentKeys.STATION_ID, stationId);
            startActivity(intent);
            // The selected dial station is saved after the programme page has been started;
            // commit() writes it straight away.
            mPrefs.edit().setSelectedDialStation(stationId, name, outletId, isOnAir).commit();
            
            mStatsManager.trackUserAction(getString(R.string.local_radio_page), 
                                          getString(R.string.action_click), 
                                          getString(R.string.click_all_local_stations_select_station));
        }
        
    }

    /**
     * Tries the feed's cached model synchronously first. A null request, a null model or a
     * ModelProviderException all fall through to queuing a background GetStationsTaskImpl, whose
     * result arrives through stationsReceived or getStationsFailed.
     */
    public void setup() {
        List<Station> firstStations = null;
        try {
            StationsFeed feed = (StationsFeed) getModelProvider().getModelFeed(StationsFeed.class);
            Request stationsRequest = feed.prepareRequest(1);
            if (stationsRequest != null) {
                firstStations = feed.getModel(stationsRequest);
            }
        } catch (ModelProviderException e) {
            // just eat
            e.printStackTrace();
        }

        if (firstStations != null) {
            stationsReceived(firstStations);        
        }
        else {
            // no cached stations so lets load them
            GetStationsTaskImpl getStationsTask = new GetStationsTaskImpl(0);
            getTaskQueueHandler().addTask(getStationsTask);
        }
       
    }

    public void stationsReceived(List<Station> stations) {
        // The adapter's positions index this filtered list, so every stationIndex reported back
        // refers to mStations, not to the feed's full list.
        mStations = filterLocalStations(stations);
        
        mAdapter = new LocalStationsPickerAdapter(getApplicationContext(), mStations, mCheckedManager);
        // Run before the adapter is attached, so getView already sees the right checking flag when
        // the stored selection is at the limit; at this point there are no row views yet to
        // update.
        updateCheckingState("");
        mListView.setAdapter(mAdapter);
    }

    public void getStationsFailed() {
        OfflineWarningView failWarning = OfflineWarningView.fromActivity(this);
        failWarning.show();
    }
    
    private List<Station> filterLocalStations(List<Station> stations) {
        List<Station> result = new ArrayList<Station>();
        
        for (Station s : stations) {
            if (s.getStationType() == StationType.Local) {
                result.add(s);
            }
        }
        
        return result;
    }
    

    /**
     * Does nothing until stations have loaded and an adapter exists.
     */
    public void onEditButtonPressed(View v) {
        if (mAdapter == null)
            return;
        
        boolean newEditState = !mAdapter.getEditing();
        boolean exitingEdit = !newEditState;
        
        // Leaving edit mode writes the whole buffered list in one commit, replacing the stored
        // ids.
        if (exitingEdit) {
            // worked on a set rather than transactional to avoid multiple sets
            Prefs.PrefsEditor editor = mPrefs.edit();
            editor.setLocalStationIds(mStationIds);
            editor.commit();

            mEditButton.setText(getResources().getString(R.string.edit_stations_button_text));
            mEditButton.setBackgroundResource(R.drawable.dark_noise_bg_selector);
            
            showEditMessage();
            
            findViewById(R.id.tick).setVisibility(View.GONE);
            
            mStatsManager.trackUserAction(getString(R.string.local_radio_page), 
                                          getString(R.string.action_click), 
                                          getString(R.string.click_all_local_stations_save));
            
        }
        else {
            mEditButton.setText(getResources().getString(R.string.save_stations_button_text));
            mEditButton.setBackgroundResource(R.drawable.pink_btn_bg_selector);
            
            updateSelectedStatusMessage();
            showSelectionStatus();
            
            // The tick icon shows only while at least one station is selected.
            findViewById(R.id.tick).setVisibility(mCheckCount > 0 ? View.VISIBLE : View.GONE);
            
            mStatsManager.trackUserAction(getString(R.string.local_radio_page), 
                                          getString(R.string.action_click), 
                                          getString(R.string.click_all_local_stations_edit));
            
        }
        
        // The adapter is switched last, after the button and messages have changed; setEditing
        // animates every live row.
        mAdapter.setEditing(newEditState);
    }

    private void updateSelectedStatusMessage() {
        // Picks the format by how many slots are left. For example, a count of 2 leaves 1 and uses
        // the single format with (2); a count of 1 leaves 2 and uses the plural format with (1,
        // 2).
        int remaining = MAX_LOCAL_STATIONS - mCheckCount;
        if (remaining == 1) {
            mSelectionStatusMessage.setText(String.format(mSelectedSingleFormat, mCheckCount));
        }
        else {
            mSelectionStatusMessage.setText(String.format(mSelectedFormat, mCheckCount, remaining));
        }
    }

    private void showSelectionStatus() {
        fadeSwap(mSelectionStatusMessage, mPersonaliseMessage);
    }

    private void showEditMessage() {
        fadeSwap(mPersonaliseMessage, mSelectionStatusMessage);
    }
    
    /**
     * swap view visibility with a simple cross fade.
     * @param fadeIn fades in
     * @param fadeOut fades out
     */
    private void fadeSwap(final View fadeIn, final View fadeOut) {
        // Both fades last 200 ms. The outgoing view is set INVISIBLE only when its fade ends, so
        // it stays on screen while it fades; INVISIBLE keeps its layout space.
        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(200);
        fadeIn.setVisibility(View.VISIBLE);
        fadeIn.startAnimation(fadeInAnimation);
        
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(Animation animation) {
                fadeOut.setVisibility(View.INVISIBLE);
            }
        });
        fadeOut.startAnimation(fadeOutAnimation);
    }

    /**
     * Background fetch used when no cached stations exist; a null list is treated the same as a
     * failure.
     */
    class GetStationsTaskImpl extends GetStationsTaskBase {

        public GetStationsTaskImpl(int storageHint) {
            super(storageHint);
        }

        @Override
        public void onFail(ModelProviderException e) {
            getStationsFailed();
        }

        @Override
        protected void onStationsReceived(List<Station> stations) {
            if (stations != null) {
                stationsReceived(stations);                
            }
            else {
                getStationsFailed();
            }
        }
    }
    
    private void onStationCheckChanged(int stationIndex, boolean isChecked) {
        Station station = mStations.get(stationIndex);
        String id = station.getId();
        if (isChecked) {
            // The contains checks make repeated notifications harmless. setStationChecked reports
            // a change and then sets the row's checkbox, whose listener reports the same change
            // again; without the guard, the id would be added twice and counted twice.
            if (!mStationIds.contains(id)) {
                mStationIds.add(id);
                mCheckCount++;
            }
        }
        else {
            if (mStationIds.contains(id)) {
                mStationIds.remove(id);
                mCheckCount--;
            }
        }
        // The changed station's id is passed so that disableChecking leaves its checkbox enabled.
        // When the third station is ticked, this runs before setStationChecked has set that
        // checkbox, so without the id the row would be disabled as it is being ticked.
        updateCheckingState(id);
        updateSelectedStatusMessage();
        
        // Outside edit mode the tick icon stays as it is, because onEditButtonPressed sets it when
        // edit mode starts.
        if (mAdapter.getEditing()) {
            findViewById(R.id.tick).setVisibility(mCheckCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
 
    /**
     * Switches the adapter's checking on or off by comparing mCheckCount with MAX_LOCAL_STATIONS;
     * it is a no-op before an adapter exists.
     */
    private void updateCheckingState(String lockedId) {
        if (mAdapter == null) {
            return;
        }
        
        if (mCheckCount >= MAX_LOCAL_STATIONS) {
            mAdapter.disableChecking(lockedId);
        }
        else {
            mAdapter.enableChecking();
        }
    }

}
