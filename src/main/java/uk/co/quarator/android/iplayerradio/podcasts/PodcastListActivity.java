/*
 * Shows the podcasts for one station, for one brand, or all podcasts, depending on the "stationId"
 * and "brandId" intent extras. onCreate queues two background tasks, one for stations and one for
 * podcasts. Their results can arrive in either order through the inner task classes, and each
 * result is stored in a field before attemptSetup runs. attemptSetup calls setup whenever the
 * podcasts are present, plus the stations when filtering by station, so the later of the two
 * arrivals can run setup a second time. setup sets the title strip and hands a filtered list to
 * PodcastListFragment. If either task fails, the offline warning view is shown.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class PodcastListActivity extends RadioNavActionBarActivity {
    
    private List<Station> mStations;
    private List<Podcast> mPodcasts;
    private String mStationId;
    private String mBrandId;
    private String mBrandTitle;
    TextView mTitleStrip;
    PodcastListFragment mPodcastListFragment;
    private OfflineWarningView mOfflineWarning;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcasts_station);
        
        // Each extra is null when absent. In setup, a station id takes precedence over a brand id.
        mStationId = getIntent().getStringExtra("stationId");
        mBrandId = getIntent().getStringExtra("brandId");
        mBrandTitle = getIntent().getStringExtra("brandTitle");

        mTitleStrip = (TextView)findViewById(R.id.title_strip);
        int pink = getResources().getColor(R.color.pink_tint);
        mTitleStrip.setTextColor(pink);


        // The fragment is found in the layout inflated by setContentView above, so that call must
        // come first.
        mPodcastListFragment = (PodcastListFragment)getSupportFragmentManager().findFragmentById(R.id.podcasts_podcast_list_fragment);
        mPodcastListFragment.setTaskHandler(getTaskQueueHandler());
        
        GetStationsTaskImpl stationsTask = new GetStationsTaskImpl(0);
        getTaskQueueHandler().addTask(stationsTask);
        
        GetPodcastsTaskImpl podcastTask = new GetPodcastsTaskImpl();
        getTaskQueueHandler().addTask(podcastTask);
        
        // do initial setup
        mTitleStrip.setText(R.string.podcasts);
        // If station ID isn't set, check to see if other variables are present
        if (mStationId == null) {
            if (mBrandId != null) {
                if (mBrandTitle != null) {
                    if (mBrandTitle.length() > 0) {
                        mTitleStrip.setText(mBrandTitle);
                    }
                }
            }
        }
        
        mOfflineWarning = OfflineWarningView.fromActivity(this);
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarHelper().setUpEnabled(true);
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.podcasts);
    }
    
    protected void onStationsReceived(List<Station> stations) {
        mStations = stations;
        attemptSetup();
    }
    
    protected void onPodcastsReceived(List<Podcast> podcasts) {
        mPodcasts = podcasts;
        attemptSetup();
    }
    
    private void attemptSetup() {
        // stations are only needed when filtering by station
        if (mPodcasts != null) {
            // Stations are awaited only when filtering by station. For example, in a brand view
            // setup runs as soon as the podcasts arrive, whether or not the stations have come.
            if (mStationId == null || (mStationId != null && mStations != null)) {
                setup();
            }
        }
    }
    
    /**
     * Chooses the station filter first, then the brand filter, and otherwise passes mPodcasts
     * unchanged, so zero-episode podcasts are removed only when filtering.
     */
    protected void setup() {
        if (mStationId != null) {
            String title = null;
            // The loop does not stop at a match, so if several stations share the id, the last
            // one's title is used.
            for (Station station : mStations) {
                if (mStationId.equals(station.getId())) {
                    title = station.getTitle();
                }
            }
            if (title != null) {
                // station name
                mTitleStrip.setText(title);
            } else {
                // station id? (shouldn't happen)
                mTitleStrip.setText(mStationId);
            }
            
            // Only podcasts with at least one current episode are kept. For example, a station
            // with three podcasts, one of which has zero episodes, lists two.
            List<Podcast> stationPodcasts = new ArrayList<Podcast>();
            for (Podcast podcast : mPodcasts) {
                if (mStationId.equals(podcast.getStationID())) {
                    if (podcast.getCurrentEpisodeCount() > 0) {
                        stationPodcasts.add(podcast);
                    }
                }
            }
            mPodcastListFragment.setPodcasts(stationPodcasts);
        } else if (mBrandId != null) {
            List<Podcast> brandPodcasts = new ArrayList<Podcast>();
            for (Podcast podcast : mPodcasts) {
                // A podcast matches when any of its brand pids equals the requested brand id; the
                // same zero-episode filter applies.
                if (podcast.getBrandPids().contains(mBrandId)) {
                    if (podcast.getCurrentEpisodeCount() > 0) {
                        brandPodcasts.add(podcast);
                    }
                }
            }
            mPodcastListFragment.setPodcasts(brandPodcasts);
        } else {
            // neither a station nor a brand is supplied: show all podcasts
            mPodcastListFragment.setPodcasts(mPodcasts);
        }
    }

    @Override
    protected boolean isPodcastSection() {
        return true;
    }

    private class GetStationsTaskImpl extends GetStationsTaskBase {
        
        public GetStationsTaskImpl(int storageHint) {
            super(storageHint);
        }
        @Override
        protected void onStationsReceived(List<Station> stations) {
            // A null list is dropped without calling attemptSetup or showing the offline warning,
            // so the screen keeps waiting.
            if (stations != null) {
                PodcastListActivity.this.onStationsReceived(stations);
            }
        }

        @Override
        public void onFail(ModelProviderException exception) {
            // The warning is the only response to failure; nothing here retries the task.
            mOfflineWarning.show();
        }
    }

    private class GetPodcastsTaskImpl extends GetPodcastsTaskBase {
        @Override
        protected void onPodcastsReceived(List<Podcast> podcasts) {
            if (podcasts != null) {
                PodcastListActivity.this.onPodcastsReceived(podcasts);
            }
        }

        @Override
        public void onFail(ModelProviderException exception) {
            mOfflineWarning.show();
        }
    }
}
