package uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;

/**
 * To be used with ViewPager to provide a tab indicator component which gives constant feedback as to
 * the user's scroll progress. <p/> To use the component, simply add it to your view hierarchy.
 * Then call {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p/> The indicator colour can be changed using {@link #setSelectedIndicatorColor(int)}.
 */
public final class SlidingTabLayout extends HorizontalScrollView {

    public interface TabSelectedListener {
        void onTabSelected(int position);
    }

    public interface ScrollStateListener {
        void onDraggingChanged(boolean isDragging);
    }

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private final List<TabSelectedListener> pageSelectedListeners = new ArrayList<>();
    private final List<ScrollStateListener> scrollStateListeners = new ArrayList<>();

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addPageSelectedListener(final TabSelectedListener listener) {
        this.pageSelectedListeners.add(listener);
    }

    public void addScrollStateListener(final ScrollStateListener scrollStateListener) {
        scrollStateListeners.add(scrollStateListener);
    }

    /**
     * Set the color that will be used to display the indicator.
     *
     * @param color the colour the indicator should be - Supports opacity in colours set with alpha
     *              (e.g. setSelectedIndicatorColor(0xaaFF0000); will give a translucent red
     *              indicator).
     */
    public void setSelectedIndicatorColor(final int color) {
        tabStrip.setIndicatorColor(color);
    }

    /**
     * Set the {@link android.support.v4.view.ViewPager} that this SlidingTabLayout should represent.
     *
     * @param viewPager Left null to remove links to a viewPager.
     */
    public void setViewPager(final ViewPager viewPager) {
        // Remove any existing tabs that might have already been there
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Set a page change listener which will make us scroll the tabs as the page changes
            viewPager.setOnPageChangeListener(new PageChangeListener());

            populateTabStrip();
        }
    }

    /**
     * Creates a tab view for each page of the view pager's adapter.
     */
    private void populateTabStrip() {
        // The pager must already have an adapter, or this fails with a NullPointerException.
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View v;
            v = LayoutInflater.from(getContext()).inflate(R.layout.sliding_tab, tabStrip, false);

            // The sliding_tab layout root must be a TextView.
            final TextView tabTitleView = (TextView) v;
            tabTitleView.setText(adapter.getPageTitle(i));
            v.setOnClickListener(tabClickListener);

            tabStrip.addView(v);
        }
        // Marks the current page's tab as selected so its title style matches from the start.
        setupSelectedStates(viewPager.getCurrentItem());
    }

    /**
     * Re-centres the current tab when the view is reattached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem());
        }
    }

    private void scrollToTab(final int tabIndex) {
        final View tabView = tabStrip.getChildAt(tabIndex);
        if (tabView != null) {
            final int x = calculateScrollX(tabView);
            scrollTo(x, 0);
        }
    }

    private void setupSelectedStates(final int selectedIndex) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    /**
     * @return the horizontal scroll position that centres the specified child view.
     */
    private int calculateScrollX(final View view) {
        return view.getLeft() - (getWidth() / 2) + (view.getWidth() / 2);
    }

    /**
     * Scroll positions depend on child bounds, so re-centre only once a layout has changed them.
     * Before layout every left and width is 0.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            if (viewPager != null) {
                scrollToTab(viewPager.getCurrentItem());
            }
        }
    }

    /**
     * Tabs share one listener and find their page by identity among the strip's children. A view
     * not in the strip is ignored.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            // Guards against callbacks arriving before the tabs are populated or with a page index
            // the strip has no tab for.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }
            tabStrip.setScrollPosition(position, positionOffset);

            final View selectedTitle = tabStrip.getChildAt(position);
            // On the last tab getChildAt returns null, so no blend is done and the layout keeps
            // its scroll.
            final View nextTitle = tabStrip.getChildAt(position + 1);
            if (selectedTitle != null && nextTitle != null) {
                //noinspection NumericCastThatLosesPrecision
                final int newScrollX = (int) (calculateScrollX(selectedTitle) * (1.0f - positionOffset) + calculateScrollX
                        (nextTitle) * positionOffset);

                scrollTo(newScrollX, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // Listeners hear only real state changes. Settling counts as not dragging.
            if (scrollState != state) {
                scrollState = state;

                // Iterates backwards, so a listener added during dispatch is not called in this
                // pass.
                for (int i = scrollStateListeners.size() - 1; i >= 0; --i) {
                    scrollStateListeners.get(i).onDraggingChanged(scrollState == ViewPager.SCROLL_STATE_DRAGGING);
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and scroll, so
            // only an idle (programmatic) change jumps straight to the tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position);
            }

            for (int i = pageSelectedListeners.size() - 1; i >= 0; --i) {
                pageSelectedListeners.get(i).onTabSelected(position);
            }
            setupSelectedStates(position);
        }
    }

}
