/*
 * Shows the signed-in user's favourites. It binds to FavouritesService and receives results
 * through a response listener that is registered when the service connects. A fetch is sent only
 * when the service is bound and BBCiD has loaded, since loading BBCiD creates the sign-in object.
 * The service connection, the BBCiD load and onResume each try the fetch, so whichever of the
 * first two finishes later actually sends it. Each non-empty list goes to the list fragment, or is
 * kept until the fragment attaches; an empty list shows a no-favourites upsell instead. Signed-out
 * users see a sign-in/register upsell that opens the BBCiD screen, and deletions go from the
 * fragment's listener to the service along with a statistic.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdActivity;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class FavouritesActivity extends RadioNavActionBarActivity {

    private static final String TAG = FavouritesActivity.class.getCanonicalName();

    /**
     * Request code for both episode screens; onActivityResult refetches when one of them returns a
     * result other than RESULT_OK.
     */
    private static final int REFRESH_LIST = 30;
    private StatsManager mStatsManager;
    private FavouritesListUiController mFavouritesUiListController;
    private BbcIdSignin mBbcIdSignin;
    private View mLoadingSpinner;
    /**
     * Latest list shown, kept so that a list fragment attaching after the response still receives
     * it; null until the first list arrives.
     */
    private List<Favourite> mFavourites;

    @Override
    protected int getCurrentNavMenuItemId() {
        return R.id.menu_favourites;
    }

    /**
     * Non-null only between service connection and disconnection, or when set for tests; every
     * request path checks it before use.
     */
    private FavouritesService mFavouritesService;
    private FavouritesServiceHelper mFavouritesServiceHelper;

    private View mNoFavouritesUpsell;
    private View mSignedOutUpsell;

    /**
     * Registered with the service on connection and removed on disconnection or destroy; here the
     * activity reacts only to get-all lists, get-all failures and delete-all outcomes.
     */
    private FavouriteResponseListenerAdapter mFavouriteResponseListener = new FavouriteResponseListenerAdapter() {
        @Override
        public void onFavouritesListReceived(List<Favourite> favourites) {
            FavouritesActivity.this.onFavouritesListReceived(favourites);
        }

        @Override
        public void onFavouriteFailed(String recordId, FavouritesApi.ResponseType responseType) {
            super.onFavouriteFailed(recordId, responseType);
            // Only GETALL and DELETEALL failures change the screen; ADD, DELETE and GET failures
            // pass through with no further effect.
            switch (responseType) {
                case GETALL:
                    showOfflineMessage();
                    break;
                case DELETEALL:
                    mFavouritesUiListController.onDeleteAllFailed();
                    break;
            }
        }

        @Override
        public void onFavouriteSuccess(String recordId, FavouritesApi.ResponseType responseType) {
            super.onFavouriteSuccess(recordId, responseType);
            if (responseType == FavouritesApi.ResponseType.DELETEALL) {
                mFavouritesUiListController.onAllTlecsDeleted();
            }
        }
    };

    /**
     * Both episode launchers send the same extras and request code, so results from either one are
     * handled by the REFRESH_LIST case.
     */
    private void onTlecEpisodeSelected(TlecType tlecType, String tlecId) {
        Intent intent = new Intent(this, FavouriteEpisodeFromTlecActivity.class);
        intent.putExtra("tlecId", tlecId);
        intent.putExtra("tlecType", tlecType);
        startActivityForResult(intent, REFRESH_LIST);

    }


    private void onTlecSelected(TlecType tlecType, String tlecId) {
        Intent intent = new Intent(this, FavouriteEpisodesActivity.class);
        intent.putExtra("tlecId", tlecId);
        intent.putExtra("tlecType", tlecType);
        startActivityForResult(intent, REFRESH_LIST);
    }

    /**
     * The statistic is recorded even when no service is bound, in which case no deletion is
     * requested; the ids must be non-empty for the service's delete-all.
     */
    private void deleteFavourites(List<String> tlecIds) {
        sendDeleteStatistic(tlecIds.size());
        if (mFavouritesService != null)
            mFavouritesService.deleteAllFavourites(tlecIds);
    }

    private void sendDeleteStatistic(int size) {
        String counterName = getString(R.string.favourites_page_signedin);
        String actionType =  getString(R.string.action_click);
        final String actionName = getString(R.string.click_delete_favourites);

        HashMap<String, String> params = new HashMap<String, String>();
        // Records whether more than one favourite was deleted as "true" or "false"; for example, 3
        // ids give "true" and 1 id gives "false".
        params.put(getString(R.string.stat_multiple), String.valueOf(size>1));

        mStatsManager.trackUserAction(
                counterName,
                actionType,
                actionName,
                params);
    }


    private OnTlecSelectedListener mOnTlecSelectedListener = new OnTlecSelectedListener() {
        @Override
        public void onTlecSelected(TlecType tlecType, String tlecId) {
            FavouritesActivity.this.onTlecSelected(tlecType, tlecId);
        }

        @Override
        public void onTlecEpisodeSelected(TlecType tlecType, String tlecId) {
            FavouritesActivity.this.onTlecEpisodeSelected(tlecType, tlecId);
        }
    };

    private OnFavouriteDeleteListener mOnFavouriteDeleteListener = new OnFavouriteDeleteListener() {
        @Override
        public void onFavouritesDeleteRequested(List<String> tlecIds) {
            deleteFavourites(tlecIds);
        }

        // Shows the fragment's already-trimmed list at once, before the server's fresh list
        // replaces it.
        @Override
        public void onFavouritesDeleteAnimationComplete(List<Favourite> newFavourites) {
            FavouritesActivity.this.onFavouritesListReceived(newFavourites);

            // Fetch the favourites again to refresh the list
            getAllFavourites();
        }
    };

    public void showOfflineMessage(){
        OfflineWarningView.fromActivity(this).show();
    }

    /**
     * Every list passes through here, whether it comes from the server or from the fragment after
     * a delete; the loading spinner is hidden in both cases.
     */
    private void onFavouritesListReceived(List<Favourite> favourites) {
        mFavourites = favourites;
        mLoadingSpinner.setVisibility(View.GONE);

        // A null or empty list is never handed to the fragment; the upsell is shown instead.
        if (hasFavourites()) {
            mNoFavouritesUpsell.setVisibility(View.GONE);
            if (hasFavouritesViewController()) {
                setupFavouritesListView();
            }
        } else {
            showNoFavouritesUpsellView();
        }
    }

    private void showNoFavouritesUpsellView() {

        // Checking visibility first keeps a repeated empty result from fading the upsell in again.
        if (mNoFavouritesUpsell.getVisibility() != View.VISIBLE) {
            AnimationHelper.fadeIn(mNoFavouritesUpsell);
        }
    }

    private boolean hasFavouritesViewController() {
        return mFavouritesUiListController != null;
    }

    private void setupFavouritesListView() {
        mFavouritesUiListController.setFavourites(mFavourites);
    }

    /**
     * Binding here lets the later connection callback on the main thread trigger the first fetch,
     * which only sends once BBCiD has also loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favourites);

        mSignedOutUpsell = findViewById(R.id.upsell_loggedout_message);
        mNoFavouritesUpsell = findViewById(R.id.upsell_nofavourites_message);
        mLoadingSpinner = findViewById(R.id.loading_spinner_container);

        Button signInButton = (Button) findViewById(R.id.sign_in);
        Button registerButton = (Button) findViewById(R.id.register);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBbcIdActivity(true);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadBbcIdActivity(false);
            }
        });

        mFavouritesServiceHelper = createFavouritesServiceHelper();
        mFavouritesServiceHelper.bind(this);
        mStatsManager = StatsManager.getInstance(getApplicationContext());
    }

    /**
     * Both buttons open the same screen, and the "bbcid_login" extra chooses login (true) or
     * register (false); request code 50 is matched in onActivityResult.
     */
    private void loadBbcIdActivity(boolean loginRequest) {
        Intent intent = new Intent(this, BbcIdActivity.class);
        intent.putExtra("bbcid_login", loginRequest);
        startActivityForResult(intent, 50);
    }

    /**
     * Re-evaluates isLoggedIn after the base sign-out so that the upsell matches the new state.
     */
    @Override
    protected void signOut() {
        super.signOut();
        setupSignInUpsellScreen();
    }

    /**
     * Both branches hide the spinner and record a page view, so each call counts one signed-in or
     * signed-out view.
     */
    public void setupSignInUpsellScreen() {

        if (isLoggedIn()) {
            hideSignedOutView();
        } else {
            showSignedOutView();
        }
    }

    private void hideSignedOutView() {
        mLoadingSpinner.setVisibility(View.GONE);
        mSignedOutUpsell.setVisibility(View.GONE);

        mStatsManager.trackView(getString(R.string.favourites_page_signedin), null);
    }

    private void showSignedOutView() {
        mLoadingSpinner.setVisibility(View.GONE);
        mSignedOutUpsell.setVisibility(View.VISIBLE);

        mStatsManager.trackView(getString(R.string.favourites_page_signedout), null);
    }

    /**
     * False until onBBCiDLoaded creates the sign-in object, which keeps any fetch from being sent
     * before then.
     */
    public boolean isLoggedIn() {
        return mBbcIdSignin != null ? mBbcIdSignin.isLoggedIn() : false;
    }


    @Override
    protected void onConfigOrEndpointsFailed() {
        super.onConfigOrEndpointsFailed();

        showOfflineMessage();
    }

    /**
     * Creating the sign-in object satisfies the second condition for getAllFavourites, so the
     * fetch here is sent if the service is already bound.
     */
    @Override
    protected void onBBCiDLoaded() {
        super.onBBCiDLoaded();

        mBbcIdSignin = new BbcIdSignin(this, getBbciD().getLogin().getUrl());

        setupSignInUpsellScreen();
        getAllFavourites();
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.favourites);
    }

    /**
     * The connection callbacks route to the two handlers below, which attach and detach the
     * response listener.
     */
    private FavouritesServiceHelper createFavouritesServiceHelper() {
        return new FavouritesServiceHelper() {
            @Override
            protected void onServiceBound(FavouritesService service) {
                onFavouritesAddQueueServiceBound(service);
            }

            @Override
            protected void onServiceUnBound() {
                onFavouritesAddQueueServiceUnBound();
            }
        };
    }

    /**
     * Assumes a bound service; it is reached only from the disconnection callback, which follows a
     * connection that set the field.
     */
    private void onFavouritesAddQueueServiceUnBound() {
        mFavouritesService.removeResponseListener(mFavouriteResponseListener);
        mFavouritesService = null;
    }

    /**
     * The listener is registered before the fetch is requested, so the get-all response reaches
     * this activity.
     */
    private void onFavouritesAddQueueServiceBound(FavouritesService service) {
        mFavouritesService = service;
        mFavouritesService.addResponseListener(mFavouriteResponseListener);
        getAllFavourites();
    }

    /**
     * The spinner is shown only when a request is sent (bound and signed in); only
     * onFavouritesListReceived or the signed-in/out views hide it.
     */
    private void getAllFavourites() {
        if(mFavouritesService != null && isLoggedIn()) {
            mFavouritesService.getAllFavourites();

            mLoadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wiring happens as the list fragment attaches, which can be before or after the first list
     * arrives.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof FavouritesListUiController) {
            FavouritesListUiController uiController = (FavouritesListUiController) fragment;
            setFavouritesUiListController(uiController);
            uiController.setBackgroundTaskHandler(getTaskQueueHandler());
            uiController.setImageCache(getImageCache());
        }
    }


    /**
     * Pushes the stored list if a non-empty one has already arrived, covering the case where the
     * response came before the fragment.
     */
    private void setFavouritesUiListController(FavouritesListUiController controller) {
        mFavouritesUiListController = controller;
        mFavouritesUiListController.setOnTlecSelectedListener(mOnTlecSelectedListener);
        mFavouritesUiListController.setOnTlecDeletedListener(mOnFavouriteDeleteListener);

        if (hasFavourites())
            setupFavouritesListView();
    }

    private boolean hasFavourites() {
        return mFavourites != null && mFavourites.size() > 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Refetches each time the screen comes back; before the service binds or BBCiD loads, this
     * sends nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAllFavourites();
    }

    /**
     * unbindService does not deliver onServiceDisconnected, so the listener is removed explicitly
     * while the field still holds the service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFavouritesServiceHelper.unbind(this);
        if (mFavouritesService != null) {
            mFavouritesService.removeResponseListener(mFavouriteResponseListener);
        }
    }


    /**
     * RESULT_OK from the BBCiD screen (request 50) refetches and refreshes the upsell; for
     * REFRESH_LIST the refetch runs only on a non-OK result; any other combination gets only the
     * base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case 50:
                    getAllFavourites();
                    setupSignInUpsellScreen();
                break;
            }
        } else {
            switch(requestCode){
                case REFRESH_LIST:
                    getAllFavourites();
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the service directly, bypassing binding and listener registration.
     */
    public void setFavouritesServiceForTest(FavouritesService service) {
        mFavouritesService = service;
    }

}
