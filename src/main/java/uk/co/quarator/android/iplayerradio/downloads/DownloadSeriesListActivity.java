/*
 * Activity that lists a podcast's downloaded episodes under a pink title strip and closes itself
 * once that list runs out. It reads the podcast title from the launching intent and passes it to
 * the list fragment declared in the layout. It also registers an emptiness listener on that
 * fragment as the fragment attaches. When the fragment reports an empty list, a delayed check
 * finishes the activity if the count is still zero.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;

public class DownloadSeriesListActivity extends RadioNavActionBarActivity
{
    /**
     * Delay in milliseconds before the empty-list check runs.
     */
    private static final int LIST_BECAME_EMPTY_AUTO_DISMISS_DELAY = 500;

    protected TextView mTitleStrip;

    private DownloadSeriesListFragment mDownloadSeriesListFragment;

    private String mPodcastTitle;

    private Handler mHandler;

    /**
     * Kept in a field so the same listener instance is handed to the fragment whenever it
     * attaches.
     */
    private DownloadSeriesListFragment.OnListBecameEmptyListener mOnListBecameEmptyListener = new DownloadSeriesListFragment.OnListBecameEmptyListener()
    {
        @Override
        public void onListBecameEmpty()
        {
            onSeriesListBecameEmpty();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.downloads_series_list);

        mTitleStrip = (TextView) findViewById(R.id.title_strip);
        int titleColour = getResources().getColor(R.color.pink_tint);
        mTitleStrip.setTextColor(titleColour);

        // If the extra is missing this is null, and both the strip and the fragment receive null.
        mPodcastTitle = getIntent().getStringExtra("download_series_podcast_title");
        mTitleStrip.setText(mPodcastTitle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment comes from the layout, so this lookup only succeeds after setContentView
        // has inflated it.
        mDownloadSeriesListFragment = (DownloadSeriesListFragment) fragmentManager.findFragmentById(R.id.download_series_list_fragment);
        mDownloadSeriesListFragment.setPodcastTitle(mPodcastTitle);

        // Created in onCreate on the main thread, so posted runnables run on the UI thread.
        mHandler = new Handler();
    }

    protected void onSeriesListBecameEmpty()
    {
        // Rechecking after 500 ms means an empty list that refills within that time does not close
        // the screen.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDownloadSeriesListFragment != null && mDownloadSeriesListFragment.getDownloadCount() == 0) {
                    finish();
                }
            }
        }, LIST_BECAME_EMPTY_AUTO_DISMISS_DELAY);
    }

    @Override
    protected String getTextTitle()
    {
        return getResources().getString(R.string.downloads);
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);

        // Registers the listener here, as the fragment attaches during layout inflation, so its
        // emptiness events reach the activity.
        if (fragment instanceof DownloadSeriesListFragment) {
            mDownloadSeriesListFragment = (DownloadSeriesListFragment) fragment;
            mDownloadSeriesListFragment.setOnListBecameEmptyListener(mOnListBecameEmptyListener);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Shows the action bar's up affordance for navigating back.
        getActionBarHelper().setUpEnabled(true);
    }
}
