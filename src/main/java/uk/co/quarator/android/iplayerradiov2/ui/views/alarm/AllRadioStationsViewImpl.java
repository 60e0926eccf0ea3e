/*
 * Shows a list of station names behind a loading spinner, shows a failure panel when the list is
 * empty, and reports the tapped row's index to a StationSelectedListener. showLoading() starts a
 * 300 ms minimum spinner period. setStations() stores the array, and while that period runs,
 * filling the list is left to populateRunnable at the end of the delay. Data that arrives early
 * waits for the spinner, and data that arrives late is shown at once. Retry and go-to-downloads
 * taps on the failure panel are forwarded to the onward-journey listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.StationPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class AllRadioStationsViewImpl extends RelativeLayout implements StationPickerView {

    /**
     * Latest array from setStations. It is null until the first call, which populateRunnable
     * treats as nothing to show yet.
     */
    String[] stations;

    /**
     * Created with no looper argument, so it posts to the thread that built the view.
     */
    Handler handler;
    private StationSelectedListener stationSelectedListener;

    private FailedToLoadViewImpl failedToLoadView;
    private FailedToLoadViewImpl.FailedToLoadListener onwardJourneyListener;

    private final ProgressBar progressBar;
    private final ListView stationList;

    /**
     * True from showLoading() until populateRunnable runs; while it is true, setStations only
     * stores the array.
     */
    private boolean isLoading;

    public AllRadioStationsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllRadioStationsViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_all_radio_stations, this, true);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getContext().getString(R.string.all_stations_dialog_title));

        setupFailedToLoadView();

        stationList = (ListView) findViewById(R.id.all_radio_stations_list);
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (stationSelectedListener != null) {
                    // The position indexes into the stations array passed to setStations.
                    stationSelectedListener.onStationSelected(position);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        handler = new Handler();
    }

    private void setupFailedToLoadView() {
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        failedToLoadView.show();
        failedToLoadView.setRetryClickListener(new FailedToLoadView.RetryListener() {
            
            @Override
            public void onRetry() {
                // setOnFailureOnwardJourneyClickListener must have been called before the panel's
                // buttons can be tapped.
                onwardJourneyListener.onRetry();
            }
        });

        failedToLoadView.setGoToDownloadsClickListener(new FailedToLoadView.GoToDownloadsListener() {
            
            @Override
            public void onGoToDownloads() {
                onwardJourneyListener.onGoToDownloads();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending populate so it cannot touch the list after the view leaves the window.
        handler.removeCallbacks(populateRunnable);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        // Removing first restarts the 300 ms delay on repeated calls instead of queuing several
        // populates.
        handler.removeCallbacks(populateRunnable);
        handler.postDelayed(populateRunnable, 300);

    }

    Runnable populateRunnable = new Runnable() {

        @Override
        public void run() {
            isLoading = false;
            // If stations have not arrived, only the flag is cleared, and the next setStations
            // call populates at once.
            if (stations != null) {
                populateList();
            }

        }
    };

    private void populateList() {
        // Example: {"A","B"} gives two rows, each drawn in the all_radio_stations_item text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.all_radio_stations_item, R.id.all_radio_stations_item, stations);

        stationList.setAdapter(adapter);
        ViewUtils.fadeOut(progressBar);
        // An empty array counts as a failure to load, so the failure panel fades in instead of the
        // list.
        if (stations.length > 0) {
            failedToLoadView.setVisibility(View.GONE);
            ViewUtils.fadeIn(stationList);
        } else {
            ViewUtils.fadeIn(failedToLoadView);
        }

    }

    @Override
    public void setStations(String[] stations) {
        this.stations = stations;
        // Example: with showLoading() at 0 ms, a call at 100 ms is stored and shown at 300 ms,
        // while a call at 500 ms is shown at once.
        if (!isLoading) {
            populateList();
        }
    }

    @Override
    public void setOnStationSelectedListener(StationSelectedListener listener) {
        stationSelectedListener = listener;
    }

    @Override
    public void setOnFailureOnwardJourneyClickListener(FailedToLoadViewImpl.FailedToLoadListener listener) {
        onwardJourneyListener = listener;
    }

    @Override
    public void hideGoToDownloads() {
        // Hide the go-to-downloads option of the failure view
        failedToLoadView.findViewById(R.id.go_to_downloads).setVisibility(View.GONE);
    }
}
