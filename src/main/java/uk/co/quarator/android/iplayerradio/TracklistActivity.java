/*
 * Shows the tracklist for one episode inside the station-branded frame and links it to a
 * background service that adds tracks to the user's Playlister playlist. The episode ID from the
 * intent goes to the content fragment, together with the task queue and, once loaded, the user ID
 * from getBbciD. When the add service binds, the activity registers a response listener and hands
 * the service to the fragment; on unbind both are undone. The first successful add shows a
 * one-time hint popup pointing at the navigation button, and back dismisses that popup before any
 * other back handling.
 */
package uk.co.quarator.android.iplayerradio;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import uk.co.quarator.android.iplayerradio.playlister.PlaylisterActivity;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterAddQueueService;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterAddQueueServiceHelper;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterHintOverlay;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.view.ArrowHintView;

public class TracklistActivity extends StationBrandedActivity{

    /**
     * Read before super.onCreate; it is used when onPostCreate asks for the content fragment.
     */
    private String mEpisodeId = null;
    /**
     * The content fragment. It is built in getContentFragment on a fresh start, or looked up by
     * tag after recreation, because the base class then does not build a new one.
     */
    private TracklistFragment mFragment;

    /**
     * The playlister add service allows the app to add tracks to the user's playlisters playlist 
     */
    private PlaylisterAddQueueService mPlaylisterAddService;
    /**
     * Helper object to bind/unbind from the playlister add service  
     */
    private PlaylisterAddQueueServiceHelper mPlaylisterAddServiceHelper;
    
    /**
     * The hint popup shown once after the first playlister add 
     */
    private PlaylisterHintOverlay mPlaylisterHintOverlay;
    
    /**
     * Registered while the service is bound and the activity is resumed. It is added on bind and
     * in onResume, and removed in onPause, on unbind and in onDestroy.
     */
    private PlaylisterAddQueueService.AddResponseListener mAddResponseListener = new PlaylisterAddQueueService.AddResponseListener() {
        
        @Override
        public void onTrackAdded(String recordId, Rect sourceViewRect) {
            // show hint from the fixed start rect; sourceViewRect is not used
            onPlaylisterTrackAdded(getPlaylisterHintStartRect());
        }
        
        @Override
        public void onTrackAddUnauthorised(String recordId, String segmentEventPid) {
            // do nothing
        }
        
        @Override
        public void onTrackAddFailed(String recordId) {
            // do nothing
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEpisodeId = getIntent().getStringExtra("episodeId");
        
        super.onCreate(savedInstanceState);
        
        // Playlister integration
        mPlaylisterAddServiceHelper = new PlaylisterAddQueueServiceHelper(){

            @Override
            protected void onServiceBound(PlaylisterAddQueueService service) {
                onPlaylisterAddQueueServiceBound(service);
            }

            @Override
            protected void onServiceUnBound() {
                onPlaylisterAddQueueServiceUnbound();
            }
        };
         
        
        if(savedInstanceState != null)
        {
            // After recreation the base class restores its added flag and skips
            // getContentFragment, so the fragment brought back by the fragment manager is found by
            // its tag instead.
            mFragment = (TracklistFragment) getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG);
        }
        // Start playlister service binding process
        mPlaylisterAddServiceHelper.bind(this);
    }
    
    /**
     * When a track is added for the first time show the Playlister hint popup pointing at the nav button 
     */
    protected void onPlaylisterTrackAdded(Rect sourceViewRect){
        Prefs prefs = new Prefs(this);
        
        if(!prefs.playlisterNavHintShown()){
            // The flag is saved before the popup is built, so the hint is offered only once, even
            // when the nav button is missing and nothing is shown.
            prefs.edit().setPlaylistNavHintShown(true).commit();
            
            // Display the playlister hint overlay
            View rootView = (View)findViewById(android.R.id.content);
            if(rootView != null){
                View navBtn = findViewById(R.id.action_bar_nav_button);
                if(navBtn != null){
                    Rect navBtnRect = new Rect();
                    // The overlay receives both the fixed start rect and the nav button's
                    // on-screen rect, and is anchored at the top-left of the window.
                    navBtn.getGlobalVisibleRect(navBtnRect);
                    
                    mPlaylisterHintOverlay = new PlaylisterHintOverlay(this, (Rect)getPlaylisterHintStartRect(), navBtnRect, ArrowHintView.Orientation.ORIENTATION_VERTICAL);
                    mPlaylisterHintOverlay.showAtLocation(navBtn, android.view.Gravity.TOP | android.view.Gravity.LEFT, 0, 0);
                    mPlaylisterHintOverlay.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Cleared on dismissal so onBackPressed and onDestroy do not act on a
                            // closed popup.
                            mPlaylisterHintOverlay = null;
                        }
                    });
                    
                    // Launch the Playlister activity when the hint requests it
                    mPlaylisterHintOverlay.setOnPlaylisterLaunchRequestedListener(new PlaylisterHintOverlay.OnPlaylisterLaunchRequestedListener() {
                        @Override
                        public void onPlaylisterLaunchRequested() {
                            launchTopLevelActivity(PlaylisterActivity.class);
                        }
                    });
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Dismiss the Playlister hint overlay if it's visible
        if(mPlaylisterHintOverlay != null){
            // While the hint is showing, back only closes it; the next back press leaves the
            // activity.
            mPlaylisterHintOverlay.dismiss();
            mPlaylisterHintOverlay = null;
        }else{
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if(mPlaylisterAddService != null){
            mPlaylisterAddService.removeResponseListener(mAddResponseListener);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if(mPlaylisterAddService != null){
            mPlaylisterAddService.addResponseListener(mAddResponseListener);
        }
    }
    
    @Override
    protected void onDestroy() {
        mPlaylisterAddServiceHelper.unbind(this);  
        
        if(mPlaylisterAddService != null){
            mPlaylisterAddService.removeResponseListener(mAddResponseListener);
        }
        
        // Dismissed here so the popup does not outlive the activity.
        if(mPlaylisterHintOverlay != null){
            mPlaylisterHintOverlay.dismiss();
            mPlaylisterHintOverlay = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected Fragment getContentFragment() {
        // Called from the base class's onPostCreate on a fresh start. The user ID is set only if
        // it has already loaded; otherwise onBBCiDLoaded supplies it later.
        mFragment = new TracklistFragment();
        mFragment.setEpisodeId(mEpisodeId);
        mFragment.setTaskHandler(getTaskQueueHandler());
        if(getBbciD() != null){
            mFragment.setBBCId(getBbciD());
        }
        
        return mFragment;
    }
    
    @Override
    protected String getPageTitle() {
        return getResources().getString(R.string.tracklist_title);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof TracklistFragment){
            TracklistFragment tracklistFrag = (TracklistFragment) fragment;
            // Also reached for fragments restored after recreation, which getContentFragment did
            // not build, so they still get the task queue.
            tracklistFrag.setTaskHandler(getTaskQueueHandler());
        }
    }
    /////////////////////////////// Playlister integration ///////////////////////////////
    protected void onPlaylisterAddQueueServiceBound(PlaylisterAddQueueService service){
        mPlaylisterAddService = service;
        mPlaylisterAddService.addResponseListener(mAddResponseListener);
        
        if(mFragment != null){
            mFragment.onPlaylisterAddServiceBound(mPlaylisterAddService);
        }
    }
    
    protected void onPlaylisterAddQueueServiceUnbound(){
        mPlaylisterAddService.removeResponseListener(mAddResponseListener);
        mPlaylisterAddService = null;
        
        if(mFragment != null){
            mFragment.onPlaylisterAddServiceUnbound();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onBBCiDLoaded(){
        super.onBBCiDLoaded();
        
        if(mFragment != null){
            // Keeps the fragment's user ID current when the ID loads after the fragment was
            // created.
            mFragment.setBBCId(getBbciD());
        }
    }
    
    /**
     * Get the rect of where the Playlister hint should start animation from
     */
    private Rect getPlaylisterHintStartRect(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        int scrWidth = dm.widthPixels;
        int scrHeight = dm.heightPixels;
        
        // Builds a 40dp square at the right edge inside the standard padding, with its bottom at
        // three quarters of the screen height. Example: 720x1280 at density 2 with std_padding
        // 16px gives size 80, left 720 - 16 - 80 = 624 and top 1280*30/40 - 80 = 880, so the rect
        // runs from (624, 880) to (704, 960).
        int buttonSize = (int)(40f * dm.density);
        int left = scrWidth - getResources().getDimensionPixelSize(R.dimen.std_padding) - buttonSize;
        int top = scrHeight * 30 / 40 - buttonSize;
        
        Rect r = new Rect(left, top, left + buttonSize, top + buttonSize);
        
        return r;
    }
}
