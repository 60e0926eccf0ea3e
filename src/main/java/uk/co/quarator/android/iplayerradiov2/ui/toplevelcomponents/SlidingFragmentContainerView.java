/*
 * Pairs a ViewPager with a sliding tab strip and a container for that strip, all looked up after
 * inflation. setAdapter connects the pager to its pages and then hands the pager to the tab strip.
 * The other methods forward paging, indicator colour and listener registration to these children,
 * and hideTabContainer resets the strip's container.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.TabPagerAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;

public final class SlidingFragmentContainerView extends RelativeLayout implements TabIndicator {
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private View tabContainer;

	public SlidingFragmentContainerView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public SlidingFragmentContainerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The children can be found only once inflation completes, so every other method relies on
		// onFinishInflate having run; before that, all three fields are null.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = (SlidingTabLayout)findViewById(R.id.view_pager_sliding_tabs);
		tabContainer = findViewById(R.id.view_pager_sliding_tabs_container);
	}

	@Override
	public void setTabIndicatorColour(int indicatorColor){
		tabLayout.setSelectedIndicatorColor(indicatorColor);
	}

	public void setCurrentPage(int index, boolean smoothScroll) {
		viewPager.setCurrentItem(index, smoothScroll);
	}

	public void selectPageByTitle(TabPagerAdapter adapter, int titleResId, boolean smoothScroll) {
		// A resource id of zero or less is skipped, and nothing changes. Otherwise each tab whose
		// title equals the resource string is selected in turn, so the last match ends up current.
		// With no match the current page stays as it was.
		if(titleResId > 0){
			String title = getResources().getString(titleResId, "");
			for (int i = 0; i < adapter.getCount(); i++) {
				if(title.equals(adapter.getPageTitle(i).toString())){
					viewPager.setCurrentItem(i, smoothScroll);
				}
			}
		}
	}

	public void setAdapter(PagerAdapter adapter){
		viewPager.setAdapter(adapter);
		// The tab strip is handed the pager on every adapter change, and always after the adapter
		// is set.
		tabLayout.setViewPager(viewPager);
	}

	public void setPageChangeListener(SlidingTabLayout.TabSelectedListener pageChangeListener) {
		tabLayout.addPageSelectedListener(pageChangeListener);
	}

	public void setTabClickListener(SlidingTabLayout.ScrollStateListener scrollStateListener) {
		tabLayout.addScrollStateListener(scrollStateListener);
	}

	public void hideTabContainer() {
		tabContainer.setVisibility(GONE);
		tabContainer.clearAnimation();
		// Leaves the container gone, with no animation, shifted up by its own measured height and
		// fully opaque. The measured height is zero if the container has never been measured.
		tabContainer.setTranslationY(-tabContainer.getMeasuredHeight());
		tabContainer.setAlpha(1);
	}
}
