/*
 * Hosts the category pages in a sliding tab container and shows an error panel on demand. Tab
 * changes reach the page-selected listener through the container's tab listener. The error panel
 * is looked up by showLoading, which attaches whatever retry listener is stored at that moment,
 * and selectPage later hides and forgets it. So setOnRetryClickerListener has to come before
 * showLoading, and setCategorySelectedListener before the first tab change.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.SlidingFragmentContainerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategoriesListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;

/**
 * Shows the category pages in a sliding tab container and displays errors to the user
 * for operations that fail.
 */
public final class CategoriesViewImpl extends RelativeLayout implements CategoriesListView {
    private final SlidingFragmentContainerView fragmentContainer;
    private CategoriesListView.PageSelectedListener categorySelectedListener;
    private FailedToLoadViewImpl failedToLoadView;
    private FailedToLoadView.RetryListener retryListener;

    public CategoriesViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoriesViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Passing attachToRoot true makes the inflated children children of this layout, so the
        // findViewById calls that follow can find them.
        LayoutInflater.from(context).inflate(R.layout.m_categories_view, this, true);
        fragmentContainer = (SlidingFragmentContainerView) findViewById(R.id.sliding_fragment_container_view);
        fragmentContainer.setTabIndicatorColour( getResources().getColor( R.color.category_underline ) );

        fragmentContainer.setPageChangeListener(new SlidingTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                // The listener is not null-checked here, so setCategorySelectedListener must run
                // before any tab can be selected.
                categorySelectedListener.onPageSelected( tabIndex );
            }
        });
    }


    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        // Returns null until showLoading runs, and null again after selectPage has hidden the
        // panel.
        return failedToLoadView;
    }

    @Override
    public void setPagerAdapter(final PagerAdapter adapter) {
        // With zero or one page there is nothing to switch between, so the tab strip is hidden.
        // Nothing in this class shows it again if a later adapter has more pages.
        if( adapter.getCount() <= 1 ){
            fragmentContainer.hideTabContainer();
        }

        fragmentContainer.setAdapter(adapter);
    }

    @Override
    public void selectPage(final int index) {
        // Any visible error panel is removed before the requested page is shown.
        hideFailedToLoadView();
        fragmentContainer.setCurrentPage(index, false );
    }



    @Override
    public void setCategorySelectedListener(CategoriesListView.PageSelectedListener listener) {
        this.categorySelectedListener = listener;
    }


    @Override
    public void showLoading() {
        // The reference is kept so that hideFailedToLoadView can hide this same view later.
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        failedToLoadView.setVisibility(View.VISIBLE);
        // Attaches the listener stored now. A listener set afterwards reaches the panel only on
        // the next showLoading call.
        failedToLoadView.setRetryClickListener(retryListener);
    }

    @Override
    public void setOnRetryClickerListener(final FailedToLoadView.RetryListener listener) {
        retryListener = listener;
    }

    private void hideFailedToLoadView() {
        if (failedToLoadView != null) {
            failedToLoadView.setVisibility(View.GONE);
            // Clearing the reference makes repeated hides do nothing and makes getFailedToLoadView
            // return null.
            failedToLoadView = null;
        }
    }
}
