/*
 * Paged category screen contract built on a platform PagerAdapter. It shows loading, or a
 * FailedToLoadViewImpl with a retry listener. It selects pages by index and reports page changes
 * by index.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories;

import android.support.v4.view.PagerAdapter;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public interface CategoriesListView {
    FailedToLoadViewImpl getFailedToLoadView();

    /**
     * Registers a PageSelectedListener, which receives an int page index rather than a category
     * string.
     */
    void setCategorySelectedListener(PageSelectedListener listener);

    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryListener);

    void setPagerAdapter(PagerAdapter pagerAdapter);

    void showLoading();

    void selectPage(int selectedPage);

    public interface PageSelectedListener {
        void onPageSelected(int page);
    }
}
