/*
 * EpisodeActivity variant started with a tlecId parameter. It requests the first page of episodes
 * for that id, then reloads itself on the first episode returned and sends a click statistic for
 * it. If the page is empty nothing further happens, so the activity stays as EpisodeActivity set
 * it up.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class FavouriteEpisodeFromTlecActivity extends EpisodeActivity {

    private String mTlecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTlecId = getStartParams().getString("tlecId");
        getAvailableEpisodesTask(mTlecId, 1);
    }

    private void getAvailableEpisodesTask(String tlecId, final int pageToLoad) {
        ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
        ModelLoaderTask<List<Episode>> previousEpisodesTask = programmeServices.createMoreEpisodesTask(tlecId, pageToLoad);
        previousEpisodesTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
            @Override
            public void onModelLoaded(List<Episode> previousEpisodes) {
                onEpisodesLoaded(previousEpisodes);
            }
        });
        // The task runs on the queue from getV2TaskQueue; no error listener is set here, so a
        // failed request produces no callback in this class.
        previousEpisodesTask.enqueue(getV2TaskQueue());
    }

    private void onEpisodesLoaded(List<Episode> episodes) {
        if (episodes.size() > 0) {
            Episode episode = episodes.get(0);
            reloadActivity(episode.getId(), null, episode.getTitle());
            sendEpisodeClickStat(episode);
        }
    }

    private void sendEpisodeClickStat(Episode episode){
        String brandTitle = episode.getBrandTitle();
        String seriesTitle = episode.getSeriesTitle();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.event_master_brand), episode.getMasterbrand());
        params.put(getString(R.string.brand_title), brandTitle);
        params.put(getString(R.string.series_title), seriesTitle);

        // The raw titles go into params first; the dot prefix is added only to non-empty titles
        // for the action string, so an empty title leaves no stray separator. For example, brand
        // "X" with an empty series gives ".X" and "".
        if (brandTitle.length() > 0) {
            brandTitle = "." + brandTitle;
        }
        if (seriesTitle.length() > 0) {
            seriesTitle = "." + seriesTitle;
        }

        String action = getString(R.string.click_access_favourite_brand,
                episode.getMasterbrand(),
                brandTitle,
                seriesTitle);

        // Tracked under the signed-in favourites page name as a click action.
        mStatsManager.trackUserAction(getString(R.string.favourites_page_signedin),
                getString(R.string.action_click), action);

    }
}
