/*
 * Hosts an EpisodesForBrandFragment for a list of episodes passed in the intent extras, titled by
 * the "episodeTitle" extra, and opens EpisodeActivity for whichever episode is picked. onCreate
 * reads the title and episodes before calling super.onCreate, so both are already set if the base
 * class asks for the page title or content fragment. getContentFragment hands the episodes to the
 * fragment's arguments, and onAttachFragment connects the fragment's selection listener and task
 * handler.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradio.StationBrandedActivity;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Episode;

public class EpisodesForBrandActivity extends StationBrandedActivity 
{
    private String mTitle;
    /**
     * Held only until getContentFragment moves it into the fragment's arguments.
     */
    ArrayList<Episode> mEpisodes;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onSaveInstanceState stores only the title, so after recreation the episodes read here
        // are null; the fragment keeps its own copy in its saved state.
        Bundle args = savedInstanceState;
        if (args == null)
            args = getIntent().getExtras();
        mTitle = args.getString("episodeTitle");
        mEpisodes = args.getParcelableArrayList("episodes");
        super.onCreate(savedInstanceState);
    }
    
    private OnEpisodeSelectedListener mOnEpisodeSelectedListener = new OnEpisodeSelectedListener() {
		
		@Override
		public void onEpisodeSelected(final String episodeId, final String title, Date v2availableUntil) {
		    // The availability date is not used; only the id and title are forwarded.
		    EpisodesForBrandActivity.this.onEpisodeSelected(episodeId, title);
		}
	};
    
    protected void onEpisodeSelected(String episodeId, String title) {
        Intent intent = new Intent(getApplicationContext(), EpisodeActivity.class);
        intent.putExtra("stationId", getStationId());
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("episodeTitle", title);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing EpisodeActivity in this task to the
        // front rather than starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    
    @Override
    protected String getPageTitle() {
        return mTitle;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("episodeTitle", mTitle);
    }
    
    @Override
    protected Fragment getContentFragment() {
        EpisodesForBrandFragment frag = new EpisodesForBrandFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("episodes", mEpisodes);
        frag.setArguments(args);
        // The fragment now owns the list, so this activity drops its reference.
        mEpisodes = null;
        return frag;
    }
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EpisodesForBrandFragment) {
            EpisodesForBrandFragment frag = (EpisodesForBrandFragment) fragment;
            frag.setTaskHandler(getTaskQueueHandler());
            frag.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
            frag.setTaskHandler(getTaskQueueHandler());
        }
    }
}
