/*
 * Supplies a fixed number of carousel pages to a HorizontalWrappedListView, building a fresh
 * StationCarouselImageView for each requested page and passing it, with its position, to the
 * selected-item listener when one is set, so the listener can bind that cell.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemSelectedListener;

public final class CarouselAdapter implements HorizontalWrappedListView.PageAdapter {
    private final int count;
    private ItemSelectedListener<HomeProgrammeCellView> listener;

    public CarouselAdapter(final int count) {
        this.count = count;
    }

    @Override
    public int getPageCount() {
        return count;
    }

    @Override
    public View createPageView(final int position, final View recyclableView, final int teaserIndex, final Context context) {
        final StationCarouselImageView view = new StationCarouselImageView(context);

        if (listener != null) {
            listener.onItemSelected(view, position);
        }
        return view;
    }

    public void setListener(final ItemSelectedListener<HomeProgrammeCellView> listener) {
        this.listener = listener;
    }

    @Override
    public int getChildViewId() {
        return 0;
    }
}
