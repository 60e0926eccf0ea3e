/*
 * Keeps one list of tabs behind both a TabHost and a ViewPager. addTab and removeTab change the
 * list and the host together, then notify the pager, which reads its pages back through getCount,
 * getItem, getItemId and getPageTitle. The constructor installs this object as the pager's adapter
 * and as the listener of both views, so each view turns the other.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a TabHost to a ViewPager: each tab is a page holding a fragment of the tab's class, made
 * with the tab's arguments. Choosing a tab turns the pager to its page, and turning the pager
 * chooses its tab. The page titles are the tabs' titles, which are also their tags.
 */
public class TabsAdapter extends FragmentPagerAdapter
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * A tab's title and the class of its fragment.
     */
    public static class ScrollableTab {
        /**
         * Not final because setPageTitle changes it in place, and every holder of this
         * ScrollableTab sees the new title.
         */
        private String mTitle;
        private final Class<?> mFragmentClass;

        public ScrollableTab(String title, Class<?> fragmentClass) {
            mTitle = title;
            mFragmentClass = fragmentClass;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    private static final class Tab {
        final TabHost.TabSpec spec;
        final ScrollableTab scrollableTab;
        final Bundle args;
        final long id;

        Tab(TabHost.TabSpec spec, ScrollableTab scrollableTab, Bundle args, long id) {
            this.spec = spec;
            this.scrollableTab = scrollableTab;
            this.args = args;
            this.id = id;
        }
    }

    /** The tab host shows no content of its own: the pager does. */
    private static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        EmptyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(mContext);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * A tab's position in this list is both its page index and its tab index in the host.
     */
    private final List<Tab> mTabs = new ArrayList<Tab>();
    /**
     * Only grows, so if tabs with ids 0, 1 and 2 lose id 1, the next tab gets 3 and is never
     * matched to the removed tab's fragment.
     */
    private long mNextId;

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, ScrollableTab scrollableTab, Bundle args) {
        // Set before the host adds the spec, because TabHost refuses a spec with no way to make
        // content.
        tabSpec.setContent(new EmptyTabFactory(mContext));
        mTabs.add(new Tab(tabSpec, scrollableTab, args, mNextId++));
        mTabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /**
     * Removes the tab with this title; the tab host is rebuilt from the tabs that stay.
     */
    public void removeTab(String title) {
        // Only the first tab with an equal title is removed, and an unknown title changes nothing.
        // A null title throws NullPointerException at the equals call.
        for (int i = 0; i < mTabs.size(); i++) {
            if (title.equals(mTabs.get(i).scrollableTab.getTitle())) {
                mTabs.remove(i);
                // The listener is off while the host is cleared and refilled, so those changes of
                // current tab do not reach the pager.
                mTabHost.setOnTabChangedListener(null);
                mTabHost.clearAllTabs();
                for (Tab tab : mTabs) {
                    mTabHost.addTab(tab.spec);
                }
                mTabHost.setOnTabChangedListener(this);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Builds a new list on each call, holding the same ScrollableTab objects the adapter uses.
     */
    public List<ScrollableTab> getScrollableTabs() {
        List<ScrollableTab> scrollableTabs = new ArrayList<ScrollableTab>();
        for (Tab tab : mTabs) {
            scrollableTabs.add(tab.scrollableTab);
        }
        return scrollableTabs;
    }

    public void setPageTitle(int position, String title) {
        mTabs.get(position).scrollableTab.mTitle = title;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Tab tab = mTabs.get(position);
        // FragmentPagerAdapter calls this only when no fragment is stored under the tab's item id.
        return Fragment.instantiate(mContext, tab.scrollableTab.mFragmentClass.getName(), tab.args);
    }

    @Override
    public long getItemId(int position) {
        return mTabs.get(position).id;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as moved, so each notifyDataSetChanged re-places all pages instead of
        // leaving one at a stale position after a removal.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).scrollableTab.getTitle();
    }

    @Override
    public void onTabChanged(String tabId) {
        // The host's tab index equals the list position because the host is always filled in list
        // order.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
