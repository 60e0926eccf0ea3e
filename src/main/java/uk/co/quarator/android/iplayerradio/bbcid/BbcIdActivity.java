/*
 * Shows the sign-in or registration web page inside a PlaylisterWebViewFragment and records a page
 * view each time the activity starts. The fragment is built only after the base activity calls
 * onBBCiDLoaded, because its URL comes from the loaded BBCiD endpoints; a config failure shows an
 * offline warning instead. Signing out replaces the fragment with a fresh one. The back key and
 * the refresh menu item go to the current fragment first.
 */
package uk.co.quarator.android.iplayerradio.bbcid;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterWebViewFragment;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class BbcIdActivity extends RadioNavActionBarActivity {

    /**
     * Substituted for the redirect placeholder in the endpoint URL, so the web page is given this
     * address as its redirect target.
     */
    public static final String BBCID_SUCCESS_REDIRECT = "https://www.signin.example/loginsuccessful";
    public static final String LOGIN_REQUEST = "bbcid_login";
    private static final String TAG = BbcIdActivity.class.getName();
    private static final String PLAYLISTER_FRAGMENT_TAG = PlaylisterWebViewFragment.class.getName();
    private PlaylisterWebViewFragment mPlaylisterWebViewFragment;
    private boolean mIsRequestForLogin;
    private StatsManager mStatsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlister_activity);
        getActionBar().setDisplayHomeAsUpEnabled(false);

        // Defaults to true, so an intent without this extra opens the login page rather than
        // registration.
        mIsRequestForLogin = getIntent().getBooleanExtra(LOGIN_REQUEST, true);

        mStatsManager = StatsManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatsManager.trackView(getString(R.string.radio_bbc_id_page));
    }

    @Override
    protected void onBBCiDLoaded() {
        super.onBBCiDLoaded();
        showWebviewFragment();
    }

    @Override
    protected void onConfigOrEndpointsFailed() {
        super.onConfigOrEndpointsFailed();
        OfflineWarningView.fromActivity(this).show();
    }

    @Override
    protected void signOut() {
        super.signOut();
        // Null when sign-out happens before the endpoints have loaded, and then there is nothing
        // to remove.
        if (mPlaylisterWebViewFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(mPlaylisterWebViewFragment);
            fragmentTransaction.commit();
        }

        // A new fragment is added even when none existed before, so a page is shown after sign-out
        // either way.
        showWebviewFragment();
    }

    private void showWebviewFragment() {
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
        BBCiD.BBCiDEndpoint endPoint;
        if (!mIsRequestForLogin) {
            endPoint = getBbciD().getRegister();
        } else {
            endPoint = getBbciD().getLogin();
        }

        // Example: an endpoint URL containing the placeholder has that text swapped for
        // BBCID_SUCCESS_REDIRECT, while a URL without it comes back unchanged.
        return endPoint.getUrl().replace("{bbciD.redirectUrl}", BBCID_SUCCESS_REDIRECT);
    }

    @Override
    public void onBackPressed() {
        // Falls back to normal back handling when no fragment exists or when the fragment reports
        // that it did not consume the press.
        if (mPlaylisterWebViewFragment == null || !mPlaylisterWebViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }


    // Create the playlister specific menu items (Refresh) as well as the BBCiD sign in sign out
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Hide the search item
        menu.findItem(R.id.menu_search).setVisible(false);

        // Inflated after the base menu, so the refresh item is added to the items the superclass
        // put there.
        getMenuInflater().inflate(R.menu.playlister_menu, menu);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If refresh is selected then you need to tell the web view fragment to refresh
        if (item.getItemId() == R.id.menu_refresh) {
            if (mPlaylisterWebViewFragment != null) {
                mPlaylisterWebViewFragment.refresh();
            }
        }

        // Returned for every item, refresh included, so the superclass still sees the selection.
        return super.onOptionsItemSelected(item);
    }
}
