/*
 * Downloads screen with two tabs, the download queue and the downloaded items, opening on the
 * downloaded tab. An intent's TAB extra can switch to the queue tab both at creation and when a
 * new intent arrives. Queue fragments receive the activity's task handler when attached. While any
 * action mode is active, pager swiping and the tab strip are disabled, which keeps a
 * multi-selection on one page.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.view.TabPagerActivity;
import uk.co.quarator.android.iplayerradio.view.TabsAdapter;

/**
 * 
 * This class shows the download queue and the downloaded items as tabs
 * 
 */
public class DownloadTabPagerActivity extends TabPagerActivity implements ActionBar.TabListener {

    
    /**
     * The extra holds a string resource id, not a tab index; only R.string.downloads_queue
     * switches tabs, and a missing extra reads as 0, so nothing changes.
     */
    public static final String TAB = "tab"; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTab(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
        switchTab(newIntent);
    }
    
    private void switchTab(Intent intent) {
        if (intent != null) {
            int tabToChangeTo = intent.getIntExtra(TAB, 0);
            if (tabToChangeTo == R.string.downloads_queue) {
                setTab(getResources().getString(R.string.downloads_queue));
            }
        }
    }

    
    @Override
    protected void setupTabs() {
        addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.downloads_queue), QueueFragment.class), null);
        addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.downloads_downloaded), DownloadFragment.class), null);
        
        // A limit of 2 keeps both pages alive while the other page is showing.
        mViewPager.setOffscreenPageLimit(2);
        setDefaultTab(getResources().getString(R.string.downloads_downloaded));
    }

    

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.downloads);
    }
    

    @Override
    protected int getCurrentNavMenuItemId() {
        return R.id.menu_downloads;
    }
    
    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }

    /**
     * The action-bar tab callbacks do nothing here.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    
    /**
     * Runs for each attached fragment, including ones restored after recreation, so the queue
     * fragment always gets its task handler.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof DownloadFragment) {
            onDownloadsFragmentAttached((DownloadFragment) fragment);
        } else if (fragment instanceof QueueFragment) {
            onQueueFragmentAttached((QueueFragment) fragment);
        }
    }
    
    private void onDownloadsFragmentAttached(DownloadFragment fragment) {
    }
    
    private void onQueueFragmentAttached(QueueFragment fragment) {
        fragment.setTaskHandler(getTaskQueueHandler());
    }
    
    /**
     * Disables page swiping and tab taps for as long as the contextual bar is shown;
     * onActionModeFinished re-enables both.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        mViewPager.setSwipingEnabled(false);
        mPagerTabStrip.setEnabled(false);
    }
    
    @Override
    public void onActionModeFinished(ActionMode mode) {
        mViewPager.setSwipingEnabled(true);
        mPagerTabStrip.setEnabled(true);
    }

}
