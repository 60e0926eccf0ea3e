package uk.co.quarator.android.iplayerradio.actionbarnav;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.FavouriteTracksActivity;
import uk.co.quarator.android.iplayerradio.OrientationChangeActivity;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.StationsActivity;
import uk.co.quarator.android.iplayerradio.alarmClock.AlarmTabPagerActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksService;
import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksServiceHelper;
import uk.co.quarator.android.iplayerradio.downloads.DownloadTabPagerActivity;
import uk.co.quarator.android.iplayerradio.epg.EPGActivity;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesActivity;
import uk.co.quarator.android.iplayerradio.ondemand.OnDemandTabPagerActivity;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterActivity;
import uk.co.quarator.android.iplayerradio.podcasts.PodcastsPageTabPagerActivity;

/**
 * The Base Activty class to be used for all activities that have
 * a Action Bar with Navigation menu.
 */
public abstract class ActionBarActivity
extends OrientationChangeActivity
implements FavouriteTracksServiceHelper.OnFavouriteTracksServiceBoundListener
{

    /**
     * Result code a child activity returns when all favourite tracks were cleared.
     * onActivityResult rebuilds the nav menu when it sees it.
     */
    public static final int RESULT_CLEARED_FAVOURITES = 15;

    /**
     * Built in a field initialiser, so it gets this activity before onCreate runs. The helper only
     * stores the reference at that point.
     */
    final ActionBarHelper mActionBarHelper = new ActionBarHelper(this);

    private ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            return ActionBarActivity.this.onNavigationItemSelected(itemPosition, itemId);
        }
    };

    private FavouriteTracksService mFavTrackService = null;
    private FavouriteTracksServiceHelper mFavTracksServiceHelper;

    /** Return the action bar helper. */
    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go.
     *
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(getDefaultIconId());

        mFavTracksServiceHelper = new FavouriteTracksServiceHelper(this);
        FavouriteTracksServiceHelper.Status favTravksStatus = mFavTracksServiceHelper.getStatus();
        // Binds only while the status is UNKNOWN. CLEARED and UNCLEARED already decide whether the
        // favourite tracks item shows, without needing the service.
        if (favTravksStatus == FavouriteTracksServiceHelper.Status.UNKNOWN) {

            mFavTracksServiceHelper.setListener(this);
            mFavTracksServiceHelper.bind();
        }

        // Built with what is known now. It is rebuilt in onFavouriteTracksServiceBound once the
        // track count is available.
        setNavMenuItems();
    }

    private void setNavMenuItems() {
        // setup the menu
        mActionBarHelper.setNavMenuItems(getNavMenuItems(), mOnNavigationListener, getCurrentNavMenuItemId(), getTextTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
 
    /** Unbinds from the favourite tracks service and clears its listener. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs for every activity, including those that never called bind because the status was
        // not UNKNOWN.
        mFavTracksServiceHelper.unbind();
        mFavTracksServiceHelper.clearListener();
    }

    @Override
    public void onFavouriteTracksServiceUnbound() {
        mFavTrackService = null;
    }

    @Override
    public void onFavouriteTracksServiceBound(FavouriteTracksService favouriteTracksService) {
        // With the service bound, the segment event count can now decide whether the favourite
        // tracks item shows.
        mFavTrackService = favouriteTracksService;
        // Now we know if we are going to show the Saved Track nav item
        setNavMenuItems();
    }

    /**
     * Called to override the default ic_launcher logo
     * @return R.drawable to display
     */
    protected int getDefaultIconId() {
        return R.drawable.iplayer_radio_logo;
    }

    /**
     * Get the title to display in the title bar, defaults to null which is no title.
     * @return the title to display.
     */
    protected String getTextTitle() {
        return null;
    }

    @SuppressWarnings("unused")//overriden
    protected boolean isTopLevelActivity() {
        return false;
    }

    /**
     * Returns the NavMenuItems[] to be shown in the Navigation drop down menu.
     * Favourite tracks are only included when they should be shown.
     * @return NavMenuItems[]
     */
    protected NavMenuItem[] getNavMenuItems() {
        List<NavMenuItem> items = new ArrayList<NavMenuItem>();
        String title;

        title = getResources().getString(R.string.menu_stations);
        items.add(new NavMenuItem(title, R.id.menu_home));

        title = getResources().getString(R.string.on_demand);
        items.add(new NavMenuItem(title, R.id.menu_on_demand));

        title = getResources().getString(R.string.alarm_clock);
        items.add(new NavMenuItem(title, R.id.menu_alarm_clock));

        title = getResources().getString(R.string.podcasts);
        items.add(new NavMenuItem(title, R.id.menu_podcasts));

        title = getResources().getString(R.string.downloads);
        items.add(new NavMenuItem(title, R.id.menu_downloads));

        title = getResources().getString(R.string.favourites);
        items.add(new NavMenuItem(title, R.id.menu_favourites));

        title = getResources().getString(R.string.playlister);
        items.add(new NavMenuItem(title, R.id.menu_playlister));

        if(shouldShowFavouriteTracksInNavMenu())
        {
            title = getResources().getString(R.string.favourite_tracks);
            items.add(new NavMenuItem(title, R.id.menu_favourite_tracks));
        }

        title = getResources().getString(R.string.full_programme_guide);
        items.add(new NavMenuItem(title, R.id.menu_epg));

        return items.toArray(new NavMenuItem[items.size()]);
    }

    /**
     * The item is always shown on the favourite tracks page itself and never when the status is
     * CLEARED. It is always shown when UNCLEARED. Otherwise it shows only if the bound service
     * reports more than zero segment events. The result is false while the service is unbound or
     * the helper is null.
     */
    private boolean shouldShowFavouriteTracksInNavMenu() {
        boolean show = false;
        if (mFavTracksServiceHelper != null) {
            FavouriteTracksServiceHelper.Status favTracksStatus = mFavTracksServiceHelper.getStatus();

            if (getCurrentNavMenuItemId() == R.id.menu_favourite_tracks) {
                show = true;
            } else if (favTracksStatus != FavouriteTracksServiceHelper.Status.CLEARED) {

                if (favTracksStatus == FavouriteTracksServiceHelper.Status.UNCLEARED) {
                    show = true;
                } else if (mFavTrackService != null) {
                    show = mFavTrackService.getSegemenntEventCount() > 0;
                }
            }
        }
        return show;
    }

	/**
	 * Returns the id of the nav menu item for the current page,
	 * 0 by default which matches no item.
	 * @return current menu item id
	 */
    protected int getCurrentNavMenuItemId() {
        // No resource id is 0, so by default every menu item counts as a different page.
        return 0;
    }


    /**
     * Navigates up to the parent activity, clearing the activities above it.
     */
    public void onUpPressed() {

        // Null when the manifest declares no parent, in which case nothing happens.
        Intent upIntent = NavUtils.getParentActivityIntent(this);

        if (upIntent != null) {
            // CLEAR_TOP reuses an existing parent instance in the task and drops the activities
            // above it.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(upIntent);
            finish();

        }
    }

    /**
     * Handles a click on the action navigation drop down.
     * @param itemPosition The position of the item  (starting from 0).
     * @param itemId  The ID of the item which can be used by the navigation mode's
     *        {@link ActionBar.OnNavigationListener}.
     * @return True if handled otherwise false if the button was not processed here.
     */
    protected boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Selecting the current page returns false. Any other id returns true, even when the
        // switch matches nothing and nothing is launched.
        if (itemId != getCurrentNavMenuItemId()) {

            Class<? extends Activity> newActivityClass = null;

            // itemId is an int resource id widened to long by ActionBarNavAdapter.getItemId, so
            // the cast loses nothing.
            switch ((int)itemId) {
                case R.id.menu_alarm_clock:
                    newActivityClass = AlarmTabPagerActivity.class;
                    break;
                case R.id.menu_downloads:
                    newActivityClass = DownloadTabPagerActivity.class;
                    break;
                case R.id.menu_epg:
                    newActivityClass = EPGActivity.class;
                    break;
                case R.id.menu_favourite_tracks:
                    newActivityClass = FavouriteTracksActivity.class;
                    break;
                case R.id.menu_favourites:
                    newActivityClass = FavouritesActivity.class;
                    break;
                case R.id.menu_home:
                    newActivityClass = StationsActivity.class;
                    break;
                case R.id.menu_on_demand:
                    newActivityClass = OnDemandTabPagerActivity.class;
                    break;
                case R.id.menu_playlister:
                    newActivityClass = PlaylisterActivity.class;
                    break;
                case R.id.menu_podcasts:
                    newActivityClass = PodcastsPageTabPagerActivity.class;
                    break;
            }

            if (newActivityClass != null) {
                launchTopLevelActivity(newActivityClass);
            }
            return true;
        }
        return false;
    }

    /**
     * StationsActivity is started with CLEAR_TOP first, so the back stack holds the home screen
     * plus at most one top-level page.
     */
    protected void launchTopLevelActivity(Class<? extends Activity> newActivityClass) {

        //make sure home screen is there, but dont create a history stack
        Intent homeScreenIntent = new Intent(this, StationsActivity.class);
        homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(homeScreenIntent);

        // True only when the target is StationsActivity or a superclass of it, which the home
        // intent above already covers.
        if (!newActivityClass.isAssignableFrom(StationsActivity.class)) {
            if (newActivityClass == FavouriteTracksActivity.class) {
                // Started for a result so that clearing favourite tracks there can report
                // RESULT_CLEARED_FAVOURITES back here. The request code is not checked.
                startActivityForResult(new Intent(this, newActivityClass), 1);
            }
            else {
                startActivity(new Intent(this, newActivityClass));
            }
        }
    }

    /**
     * called when activity finished to refresh and update the nav menu with current states
     * Used for actioning favourite tracks, deleteing them all should remove them from the nav menu
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is tested, so any child returning 15 triggers a rebuild.
        if (resultCode == ActionBarActivity.RESULT_CLEARED_FAVOURITES) {
            setNavMenuItems();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
