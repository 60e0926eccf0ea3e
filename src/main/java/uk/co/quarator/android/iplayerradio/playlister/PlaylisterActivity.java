/*
 * Hosts the Playlister web page in a fragment once the base activity has loaded the BBCiD sign-in
 * config. The page URL depends on whether the sign-in cookie is present, so the fragment is built
 * in onBBCiDLoaded() and rebuilt after signOut(). Each of these also records a page view tagged as
 * signed in or signed out. Back presses and refresh go to the fragment when one exists.
 */
package uk.co.quarator.android.iplayerradio.playlister;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class PlaylisterActivity extends RadioNavActionBarActivity {
    private static final String TAG = PlaylisterActivity.class.getName();
    private static final String PLAYLISTER_FRAGMENT_TAG = PlaylisterWebViewFragment.class.getName();

    private PlaylisterWebViewFragment mPlaylisterWebViewFragment;
    private StatsManager mStatsManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playlister_activity);

        mStatsManager = StatsManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Before the BBCiD config loads, getBbciD() is null and isLoggedIn() would dereference it,
        // so in that case the view is tracked later from onBBCiDLoaded().
        if (getBbciD() != null) {
            trackView();
        }
    }

    private void trackView() {
        // The signed-in or signed-out label is formatted into the page-view name string.
        String loginState = isLoggedIn() ? getString(R.string.playlister_page_view_signed_in) : getString(R.string.playlister_page_view_signed_out);
        mStatsManager.trackView(getString(R.string.radio_playlister_page, loginState));
    }

    @Override
    protected void onBBCiDLoaded() {
        super.onBBCiDLoaded();
        showWebviewFragment();
        trackView();
    }

    @Override
    protected void onConfigOrEndpointsFailed() {
        super.onConfigOrEndpointsFailed();
        OfflineWarningView.fromActivity(this).show();
    }

    @Override
    protected void signOut() {
        super.signOut();

        // Removes the fragment built for the earlier sign-in state, then builds a new one whose
        // URL reflects the current state.
        if (mPlaylisterWebViewFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(mPlaylisterWebViewFragment);
            fragmentTransaction.commit();
        }

        showWebviewFragment();
        trackView();
    }

    /**
     * Passes the URL as the "url" argument and hands the BBCiD and task handler to the fragment
     * before adding it under a fixed tag.
     */
    private void showWebviewFragment() {
        // Create and show the webview fragment using the newly updated user information.
        mPlaylisterWebViewFragment = new PlaylisterWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", retrieveWebviewUrl());
        mPlaylisterWebViewFragment.setArguments(args);
        mPlaylisterWebViewFragment.setBbcId(getBbciD());
        mPlaylisterWebViewFragment.setTaskHandler(getTaskQueueHandler());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.web_view_container, mPlaylisterWebViewFragment, PLAYLISTER_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    private String retrieveWebviewUrl() {
        // Both branches read the URL from the Playlister config, choosing the logged-in or the
        // logged-out entry.
        return (isLoggedIn() ? getPlaylister().getLoggedIn() : getPlaylister().getLoggedOut()).getUrl();
    }

    private boolean isLoggedIn() {
        // The BBCiD login URL serves as the cookie domain that the sign-in check reads.
        String cookieDomain = getBbciD().getLogin().getUrl();
        boolean isLoggedIn = new BbcIdSignin(this, cookieDomain).isLoggedIn();
        return isLoggedIn;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first, and a true result consumes it; with no fragment
        // yet, the activity handles it.
        if (mPlaylisterWebViewFragment == null || !mPlaylisterWebViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The base menu is built first so that its search item exists to hide; the refresh item is
        // added afterwards.
        boolean result = super.onCreateOptionsMenu(menu);

        // Search isn't offered on Playlister.
        menu.findItem(R.id.menu_search).setVisible(false);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.playlister_menu, menu);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Refresh reloads the fragment if one exists, and the item is still passed on to the base
        // class.
        if (item.getItemId() == R.id.menu_refresh) {
            if (mPlaylisterWebViewFragment != null) {
                mPlaylisterWebViewFragment.refresh();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getCurrentNavMenuItemId() {
        return R.id.menu_playlister;
    }

}
