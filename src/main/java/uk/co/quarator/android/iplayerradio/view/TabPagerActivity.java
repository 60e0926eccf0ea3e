/*
 * Base activity for screens whose pages sit in a ViewPager2 under a title strip, while a TabHost
 * with invisible indicators tracks the selected tab. onCreate inflates the layout and sets up the
 * TabHost. It then builds a TabsAdapter over the host and pager, styles the strip, and calls the
 * subclass's setupTabs before choosing the starting tab. The current tab index is saved under the
 * key "tab" and restored in place of the default, so a recreated screen returns to the same page.
 * Tabs are added and looked up by title, which also serves as the TabHost tag.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;

public abstract class TabPagerActivity extends RadioNavActionBarActivity {
   /**
    * Alpha for the strip titles other than the selected one, so neighbouring titles look dimmed.
    */
   private static final float NON_PRIMARY_TAB_TITLE_TEXT_ALPHA = 0.75f;
   private TabHost mTabHost;
   protected ViewPager2 mViewPager;
   protected PagerTabStrip2 mPagerTabStrip;
   protected TabsAdapter mTabsAdapter;
   /**
    * Index selected in onCreate and by goToDefaultTab; any negative value means no default and
    * leaves the TabHost's own selection.
    */
   protected int mDefaultTabIndex = -1; // no tab set as default by default!

   /*
    * Find the tab strip among the pager's children and return it.
    */
   private PagerTabStrip2 findPagerTabStrip() {
      // Only direct children of the pager are searched, so onCreate needs the layout to place the
      // strip there.
      PagerTabStrip2 result = null;
      for (int i = 0; i < mViewPager.getChildCount(); ++i) {
         View vchild = mViewPager.getChildAt(i);
         if (vchild instanceof PagerTabStrip2) {
            result = (PagerTabStrip2) vchild;
            break;
         }
      }
      return result;
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("tab", mTabHost.getCurrentTab());
   }

   /**
    * Applies getTitleStyle to every TextView child of the strip, so a subclass can restyle the
    * titles by overriding that method.
    */
   private void styleTabText() {
      for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {
         View nextChild = mPagerTabStrip.getChildAt(i);
         if (nextChild instanceof TextView) {
            TextView textView = (TextView) nextChild;
            textView.setTextAppearance(this, getTitleStyle());
         }
      }

   }

   protected int getTitleStyle() {
      return R.style.ScrollableTabText;
   }

   /**
    * Matches by exact title among the adapter's tabs, and returns false before onCreate has built
    * the adapter.
    */
   public boolean hasTab(String tabName) {
      if (mTabsAdapter != null) {
         for (TabsAdapter.ScrollableTab nextTab : mTabsAdapter.getScrollableTabs()) {
            if (tabName.equals(nextTab.getTitle())) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * The tag is the tab title given in addTab, so this selects a tab by its title.
    */
   public void setTab(String tabName) {
      mTabHost.setCurrentTabByTag(tabName);
   }

   public void setTab(int tabIndex) {
      mTabHost.setCurrentTab(tabIndex);
   }

   public void addTab(TabsAdapter.ScrollableTab scrollableTab, Bundle args) {
      View view = new View(this);
      // A zero-sized view serves as the tab indicator, so the TabHost's own tab row shows nothing
      // and the title strip supplies the visible titles.
      view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
      TabHost.TabSpec tabSpec = mTabHost.newTabSpec(scrollableTab.getTitle()).setIndicator(view);
      mTabsAdapter.addTab(tabSpec, scrollableTab, args);
   }

   public void removeTab(String scrollableTabTitle) {
      mTabsAdapter.removeTab(scrollableTabTitle);
   }

   /**
    * Use this method to modify the fragments attached to each tab.
    */
   protected TabHost getTabHost() {
      return mTabHost;
   }

   /**
    * Use this method to make changes to the title strip.
    */
   protected PagerTabStrip getPagerTabStrip() {
      return mPagerTabStrip;
   }

   /**
    * Use this method to modify the map of tabs to fragments.
    */
   protected TabsAdapter getTabsAdapter() {
      return mTabsAdapter;
   }

   protected abstract void setupTabs();

   /**
    * Searches only tabs already added, so subclasses call it after their addTab calls; an unknown
    * title leaves the earlier default unchanged.
    */
   protected void setDefaultTab(String tabTitle) {
      for (int i = 0; i < mTabsAdapter.getCount(); ++i) {
         TabsAdapter.ScrollableTab next = (TabsAdapter.ScrollableTab) mTabsAdapter.getScrollableTabs().get(i);
         if (tabTitle.equals(next.getTitle())) {
            mDefaultTabIndex = i;
            break;
         }
      }
   }

   protected void setDefaultTab(int index) {
      mDefaultTabIndex = index;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(getContentViewLayoutId());

      mTabHost = (TabHost) findViewById(android.R.id.tabhost);
      mTabHost.setup();

      mViewPager = (ViewPager2) findViewById(R.id.pager);
      mViewPager.setPageMargin(2);
      mViewPager.setPageMarginDrawable(R.color.black);

      mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

      mPagerTabStrip = findPagerTabStrip();
      styleTabText();

      /*
       * Let subclasses add the tabs to the tab host.
       */
      setupTabs();

      // A saved tab index replaces any default chosen in setupTabs; the default is only the
      // fallback when the bundle has no "tab" entry.
      if (savedInstanceState != null) {
         mDefaultTabIndex = savedInstanceState.getInt("tab", mDefaultTabIndex);
      }

      if (mDefaultTabIndex >= 0) {
         mTabHost.setCurrentTab(mDefaultTabIndex);
      }

      int alternateTextColour = getResources().getColor(R.color.pink_tint);
      mPagerTabStrip.setTextColor(alternateTextColour);
      mPagerTabStrip.setTabIndicatorColor(alternateTextColour);
      mPagerTabStrip.setNonPrimaryAlpha(NON_PRIMARY_TAB_TITLE_TEXT_ALPHA);

      mPagerTabStrip.setDrawFullUnderline(false);
   }

   protected int getContentViewLayoutId() {
      return R.layout.fragment_tabs_pager;
   }

   /**
    * Switches to the default tab, if one is set.
    */
   protected void goToDefaultTab() {
      if (mDefaultTabIndex >= 0) {
         mTabHost.setCurrentTab(mDefaultTabIndex);
      }
   }
}
