/*
 * Shows a list of local radio station names with a title and a close button. The constructor
 * inflates the layout and wires the close button. setLocalStations stores the names and fills the
 * list unless updates are paused. Filling the list builds a string adapter, attaches an item click
 * handler and cross-fades from the loading spinner to the list. The station array and both
 * listeners sit in package-visible fields, and the close and item click handlers are each given
 * this view. A hide runnable is created up front and removed from the handler when the view is
 * detached.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.stations.AllLocalRadioStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.stations.OnCloseListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.stations.OnLocalRadioStationSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class AllLocalRadioStationsViewImpl extends RelativeLayout implements AllLocalRadioStationsView {

    String[] localStations;
    OnCloseListener closeListener;
    OnLocalRadioStationSelectedListener stationSelectedListener;
    /**
     * When true, setLocalStations stores new names but leaves the shown list as it is; nothing in
     * this class sets it.
     */
    boolean updatesPaused;
    /**
     * Built with this view in the constructor; onDetachedFromWindow removes any pending post of it
     * from handler.
     */
    Runnable hideRunnable;
    Handler handler;

    private final ListView stationList;
    private final ProgressBar loadingSpinner;

    public AllLocalRadioStationsViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        hideRunnable = new HideRunnable(this);

        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.m_all_radio_stations, this, true);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getContext().getString(R.string.all_local_radio_dialog_title));

        stationList = (ListView) findViewById(R.id.all_radio_stations_list);
        loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

        View close = findViewById(R.id.close);
        close.setOnClickListener(new CloseClickListener(this));

        // A no-argument Handler binds to the Looper of the thread running the constructor.
        handler = new Handler();
    }

    public AllLocalRadioStationsViewImpl(Context context) {
        this(context, null);
    }

    public AllLocalRadioStationsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hideRunnable so it cannot run after the view has left the window.
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * A null station array becomes an empty adapter, so the list shows nothing instead of failing.
     * Each call replaces the adapter and click listener and runs the cross-fade again.
     */
    final void populateStations() {

        // Populate list

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.all_radio_stations_item, R.id.all_radio_stations_item, localStations != null ? localStations : new String[0]);
        stationList.setAdapter(adapter);

        stationList.setOnItemClickListener(new StationItemClickListener(this));

        ViewUtils.crossFade(loadingSpinner, stationList);
    }

    @Override
    public void setLocalStations(String[] stations) {

        // Stored before the pause check, so names that arrive while paused are kept for a later
        // populateStations call.
        localStations = stations;

        /**
         * If paused, don't update the station list.
         */
        if (updatesPaused == false) {
            populateStations();
        }

    }

    @Override
    public void setOnLocalRadioStationSelectedListener(OnLocalRadioStationSelectedListener listener) {
        stationSelectedListener = listener;
    }

    @Override
    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

}
