/*
 * Screen that hosts the favourite tracks fragment inside the app's navigation action bar. It hands
 * the fragment its task queue handler, binds the favourite tracks service in onCreate and unbinds
 * it in onDestroy. The service's bound and unbound callbacks are forwarded to the fragment after
 * the base class has handled them. A page view is recorded with the stats manager on each start.
 */
package uk.co.quarator.android.iplayerradio;

import android.os.Bundle;

import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksService;
import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksServiceHelper;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class FavouriteTracksActivity extends RadioNavActionBarActivity {
	
    FavouriteTracksFragment mFavouriteTracksFragment;
    private FavouriteTracksServiceHelper mFavTracksServiceHelper;
    private StatsManager mStatsManager;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favouritetracks);
		
		// The fragment is declared in the layout, so it exists once setContentView returns. Giving
		// it the handler lets it set itself up as soon as the service is also bound.
		mFavouriteTracksFragment = (FavouriteTracksFragment)getSupportFragmentManager().findFragmentById(R.id.fav_tracks_fragment);
		mFavouriteTracksFragment.setTaskHandler(getTaskQueueHandler());

        mStatsManager = StatsManager.getInstance(getApplicationContext());

        mFavTracksServiceHelper = new FavouriteTracksServiceHelper(this);
        // The activity itself receives the service callbacks and passes them on to the fragment
        // further down.
        mFavTracksServiceHelper.setListener(this);
        mFavTracksServiceHelper.bind();
	}

    @Override
    public void onStart() {
        super.onStart();
        mStatsManager.trackView(getString(R.string.radio_favouritetracks_page));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mFavTracksServiceHelper.unbind();
        mFavTracksServiceHelper.clearListener();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarHelper().setUpEnabled(true);
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.favourite_tracks);
    }

    @Override
    public void onFavouriteTracksServiceBound(FavouriteTracksService favouriteTracksService) {
        super.onFavouriteTracksServiceBound(favouriteTracksService);
        // The fragment reads its track list from this service once its views and handler are also
        // ready.
        mFavouriteTracksFragment.onFavouriteTracksServiceBound(favouriteTracksService);
    }

    @Override
    public void onFavouriteTracksServiceUnbound() {
        super.onFavouriteTracksServiceUnbound();
        // The fragment drops its service reference, but keeps any tracks and adapter it already
        // has.
        mFavouriteTracksFragment.onFavouriteTracksDataSourceUnBound();
    }

    @Override
    protected int getCurrentNavMenuItemId() {
        return R.id.menu_favourite_tracks;
    }

    @Override
    protected boolean isTopLevelActivity() {
        // Treated as a top-level screen even though the Up button is enabled in onPostCreate.
        return true;
    }
    
}
