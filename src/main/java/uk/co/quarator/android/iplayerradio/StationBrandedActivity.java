/*
 * Hosts a station-branded screen: it reads a station ID from the launching intent, shows a title
 * strip and one content fragment supplied by subclasses, and decorates the action bar and title
 * strip with images for that station. On each resume a stations task goes to the front of the task
 * queue. When the station list arrives, the current ID is checked against it. A known ID queues
 * three image tasks whose callbacks set the logo, the action bar background and the title strip
 * background; otherwise the generic radio logo is shown. The station ID and whether the content
 * fragment was added are saved with instance state, so recreation keeps both.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.actionbarnav.ActionBarActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Views;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

/**
 * Class to be extended by activites where UI customisation is used.
 */
public class StationBrandedActivity extends RadioNavActionBarActivity{
    private static final String TAG = StationBrandedActivity.class.getCanonicalName();
    
    /**
     * Stations from the last successful feed. It stays null until GetStationsTask delivers, so
     * hasValidStationId returns false before then.
     */
    private List<Station> mStations;
    
    private String mStationId;
    /**
     * True once the content fragment has been committed. It is restored after recreation so
     * onPostCreate does not add a second fragment on top of the one the fragment manager brings
     * back.
     */
    private boolean mFragmentAdded;
    private static final String CONTENT_FRAGMENT_ADDED = "content_fragment_added";
    /**
     * Tag under which the content fragment is added; subclasses use it to find the restored
     * fragment after recreation.
     */
    protected static final String CONTENT_FRAGMENT_TAG = "content_fragment_tag";
    
    
    private TextView mTitleStrip;
    private OfflineWarningView mOfflineWaringView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that the lookups below find the title strip and the offline
        // warning view.
        setContentView(R.layout.station_branded_activity);
        
        mStationId = getIntent().getStringExtra("stationId");
        if(savedInstanceState != null){
            // The saved ID reflects any station set by a later intent.
            mStationId = savedInstanceState.getString("stationId");
        }
        
        mTitleStrip = (TextView) findViewById(R.id.title_strip);
        // This calls the subclass's getPageTitle during onCreate, so an override must not depend
        // on fields the subclass sets only after super.onCreate returns.
        updateTitle();
        
        mOfflineWaringView = OfflineWarningView.fromActivity(this);
        if(savedInstanceState != null){
            // Without saved state the flag keeps its default of false, so the fragment is added in
            // onPostCreate.
            mFragmentAdded = savedInstanceState.getBoolean(CONTENT_FRAGMENT_ADDED, false);
        }
        
        super.onCreate(savedInstanceState);
    }
    
    protected OfflineWarningView getOfflineWarningView(){
        return mOfflineWaringView;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("stationId", mStationId);
        outState.putBoolean(CONTENT_FRAGMENT_ADDED, mFragmentAdded);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        
        // This runs after onCreate has finished, so subclass fields set after super.onCreate are
        // ready when getContentFragment is called.
        if (!mFragmentAdded) {
         // Subclasses may not supply a content fragment
            Fragment content = getContentFragment();
            if (content != null) {
                Log.d(TAG, "adding content fragment");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content_container, content, CONTENT_FRAGMENT_TAG);
                transaction.commit();
                // The flag is set only when a fragment was actually added; with a null fragment
                // the check simply repeats on a later onPostCreate.
                mFragmentAdded = true;
            }
        }
    }
    
    /**
     * Returns null here; subclasses override to return whichever fragment is rendering in the
     * content area. 
     */
    protected Fragment getContentFragment(){
        return null;
    }
    
    /**
     * Return the title for this page; empty here, subclasses override.
     */
    protected String getPageTitle(){
        return "";
    }
    
    /**
     * Called when we get a new intent. The intent may be to change station ID 
     */
    @Override
    protected void onNewIntent(Intent newIntent){
        super.onNewIntent(newIntent);
        
        String newStationId = newIntent.getStringExtra("stationId");
        setStationId(newStationId);
    }
    
    /**
     * Set the station Id (e.g. when new intent uses different value) but only if is actually different to
     * what we currently have
     * @param newStationId
     */
    protected void setStationId(String newStationId){
        // Only the field changes here; the title and branding are not refreshed. The next onResume
        // reloads stations, and queueInitTasks reads the new ID through getStationId. A null new
        // ID replaces a non-null one, since equals(null) is false.
        if((mStationId == null) || (!mStationId.equals(newStationId))){
            mStationId = newStationId;
        }
    }
    
    /**
     * Update the title to whatever is returned by getPageTitle()
     */
    protected final void updateTitle(){
        if(mTitleStrip != null){
            mTitleStrip.setText(getPageTitle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Queued at the front so the station list, which decides between station branding and the
        // generic logo, is ahead of other queued tasks. The hint argument is 0. This runs on every
        // resume, so branding is fetched again each time.
        GetStationsTask stationsTask = new GetStationsTask(0);
        getTaskQueueHandler().addTaskAtFront(stationsTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Queued only after the station list has confirmed the ID. Each task passes its drawable to
     * one handler: logo, title strip background or action bar background.
     */
    private void queueInitTasks(){
        getTaskQueueHandler().addTask(new GetNavBarLogoTask(getStationId()));
        getTaskQueueHandler().addTask(new GetScrollableTabBackgroundTask(getStationId()));
        getTaskQueueHandler().addTask(new GetActionBarBackgroundTask(getStationId()));
    }
    private void setupInvalidStationIdActionBar(){
        Drawable radioLogo = getResources().getDrawable(R.drawable.iplayer_radio_logo);
        getActionBarHelper().setStationLogoInActionBar(radioLogo, this);
    }
    
    /**
     * Check station Id is one of the list we have received from the feed
     * @return true if we have received feed and it contains current station ID
     */
    private boolean hasValidStationId(){
        // Returns false when there is no station ID, when the feed has not arrived or has failed,
        // or when no station in the list has a matching ID. The first match ends the loop.
        boolean result = false;
        String stationId = getStationId();
        if(stationId != null){
            if(mStations != null){
                for(Station s : mStations){
                    if(s.getId().equals(stationId)){
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    private void onNavBarLogoReceived(Drawable logo){
        getActionBarHelper().setStationLogoInActionBar(logo, this);
    }
    
    public void onActionBarBackgroundReceived(Drawable actionBarBg){
        getActionBarHelper().setBackground(actionBarBg);
    }
    
    /**
     * Creates a composite background for the whole action bar, with the logo layered over the background.
     */
    public static void setCompositeActionBarBackground(ActionBarActivity actBar, Drawable actionBarBg, Drawable navBarLogo){
        // Layer 0 is the background covering the whole bar. Layer 1 is the logo, whose insets
        // below pin it near the left edge.
        Drawable[] layerList = new Drawable[2];
        layerList[0] = actionBarBg;
        layerList[1] = navBarLogo;
        LayerDrawable layer = new LayerDrawable(layerList);
        
        Resources res = actBar.getResources();
        int actionBarHeight = actBar.getActionBar().getHeight();
        int actionBarWidth = res.getDisplayMetrics().widthPixels;
        int logoLeftMargin = res.getDimensionPixelOffset(R.dimen.action_bar_logo_left_padding);
        int logoHeight = navBarLogo.getIntrinsicHeight();
        int logoWidth = navBarLogo.getIntrinsicWidth();
        // toCut is the right inset: the screen width less the logo width and its left margin, so
        // the logo layer keeps its intrinsic width. Example: width 720, logo 200 and margin 16
        // give 720 - 200 - 16 = 504.
        int cut = logoWidth;
        int toCut = actionBarWidth - cut - logoLeftMargin;
        // Spare height is split 3/8 below and 5/8 above, which puts the logo slightly below
        // centre. Example: bar 48 and logo 32 give spare 16, bottom 16*3/8 = 6, and top 48 - 32 -
        // 6 = 10.
        int bottomMargin = (actionBarHeight - logoHeight) * 3 / 8;
        int topMargin = actionBarHeight - logoHeight - bottomMargin;
        
        // A logo taller than the bar makes the spare height negative. Example: bar 48 and logo 56
        // give bottom -8*3/8 = -3 and top -5; both are clamped to 0, so the logo layer spans the
        // bar height instead of getting negative insets.
        topMargin = topMargin < 0 ? 0 : topMargin;
        bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;
        layer.setLayerInset(1, logoLeftMargin, topMargin, toCut, bottomMargin);
        actBar.getActionBarHelper().setBackground(layer);
    }
    
    public void onScrollableTabBackgroundReceived(Drawable tabBg){
        Views.setBackground(mTitleStrip, tabBg);
    }
    
    protected String getStationId(){
        return mStationId;
    }
    
    /**
     * Override base class to return to the parent activity, or to the stations activity. 
     */
    @Override
    public void onUpPressed(){
        // With a known station go up to the parent activity for that station,
        // otherwise return to StationsActivity
        if(hasValidStationId()){
            // The parent intent carries the station ID so the parent opens on the same station.
            // CLEAR_TOP returns to an existing instance rather than stacking a new one.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.putExtra("stationId", mStationId);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        }else{
            Intent homeIntent = new Intent(this, StationsActivity.class);
            // Without a known station, including before the station list has loaded, up goes to
            // the station list instead.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
        
        // The current activity is finished in both branches, so it does not stay beneath the one
        // just started.
        finish();
    }
    
    protected View getRootView(){
        return findViewById(R.id.root_view);
    }
    
    /**
     * Default icon is transparent; the station logo is set separately.
     */
    @Override
    protected int getDefaultIconId() {
        return R.drawable.transparent;
    }
    
    private class GetStationsTask extends GetStationsTaskBase{

        public GetStationsTask(int hint) {
            super(hint);
        }

        @Override
        protected void onStationsReceived(List<Station> stations) {
            // The list is stored before the check because hasValidStationId reads this field.
            mStations = stations;
            
            if(hasValidStationId()){
                queueInitTasks();
            }else{
                // An unknown ID still gets the generic logo, so the bar does not keep only the
                // transparent default icon.
                setupInvalidStationIdActionBar();
            }
        }
        
        @Override
        public void onFail(ModelProviderException exception) {
            super.onFail(exception);
            
            // A failed feed is handled like an unknown station: mStations keeps its previous value
            // and only the generic logo is set.
            setupInvalidStationIdActionBar();
        } 
    }
    
    /**
     * The three image tasks differ only in the key passed to the base task and in which handler
     * receives the loaded drawable.
     */
    private class GetScrollableTabBackgroundTask extends GetStationUIImageTaskBase{

        public GetScrollableTabBackgroundTask(String stationId) {
            super(stationId, "scrollable-tab-bg");
        }

        @Override
        protected void onDrawableLoaded(Drawable drawable) {
            onScrollableTabBackgroundReceived(drawable);
        }
    }
    
    private class GetActionBarBackgroundTask extends GetStationUIImageTaskBase{

        public GetActionBarBackgroundTask(String stationId) {
            super(stationId, "nav-bar-bg");
        }

        @Override
        protected void onDrawableLoaded(Drawable drawable) {
            onActionBarBackgroundReceived(drawable);
        }
    }
    
    private class GetNavBarLogoTask extends GetStationUIImageTaskBase{

        public GetNavBarLogoTask(String stationId) {
            super(stationId, "nav-bar-logo");
         }

        @Override
        protected void onDrawableLoaded(Drawable drawable) {
            onNavBarLogoReceived(drawable);
        }
    }
}
