/*
 * A titled list view that fits a titled header into PlayAllAdapter's sort-options slot.
 * wrapAdapter wraps the given CellAdapter in HeaderWrappingAdapter. That wrapper builds header
 * holders itself and forwards every other call. onHeaderShown and onHeaderHidden switch the slot
 * on and off through setHasPlayAllAndSortBar. Each header bind passes the ListTitleView to the
 * current HeaderWillAppearListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;

public class TitledListViewImpl extends GenericListRecyclerViewImpl<ListTitleView> implements HeaderAwareView<ListTitleView> {

    private HeaderWillAppearListener<ListTitleView> headerListener;

    public TitledListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitledListViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected PlayAllAdapter.CellDelegate<CellViewHolder<ListTitleView>> wrapAdapter(CellAdapter<ListTitleView> adapter) {
        // The anonymous listener reads headerListener at call time, so a listener set after
        // wrapping still receives header binds.
        return new HeaderWrappingAdapter(adapter, new HeaderAwareView.HeaderWillAppearListener<ListTitleView>() {
            @Override
            public void onHeaderWillAppear(ListTitleView header) {
                if (headerListener != null) {
                    headerListener.onHeaderWillAppear(header);
                }
            }
        });
    }

    @Override
    public void setOnHeaderWillAppearListener(HeaderWillAppearListener<ListTitleView> listener) {
        headerListener = listener;
    }

    @Override
    public void onHeaderShown() {
        // In PlayAllAdapter this reserves position 0, which is created and bound through
        // createHeader and bindHeader of the wrapper.
        adapter.setHasPlayAllAndSortBar(true);
    }

    @Override
    public void onHeaderHidden() {
        adapter.setHasPlayAllAndSortBar(false);
    }

    /**
     * Overrides only header creation and binding, which CellAdapter rejects, and passes every
     * other call straight to the wrapped delegate.
     */
    private static class HeaderWrappingAdapter implements PlayAllAdapter.CellDelegate<CellViewHolder<ListTitleView>> {

        private PlayAllAdapter.CellDelegate<CellViewHolder<ListTitleView>> delegate;
        private HeaderWillAppearListener<ListTitleView> headerListener;

        public HeaderWrappingAdapter(PlayAllAdapter.CellDelegate<CellViewHolder<ListTitleView>> delegate, HeaderWillAppearListener<ListTitleView> headerListener) {
            this.delegate = delegate;
            this.headerListener = headerListener;
        }


        @Override
        public CellViewHolder<ListTitleView> createHeader(ViewGroup parent) {
            return createHeaderView(parent);
        }

        @Override
        public CellViewHolder<ListTitleView> createFooter(ViewGroup parent) {
            return delegate.createFooter(parent);
        }

        @Override
        public CellViewHolder<ListTitleView> createItem(ViewGroup parent) {
            return delegate.createItem(parent);
        }



        @Override
        public void bindItem(CellViewHolder cellViewHolder, int position) {
            delegate.bindItem(cellViewHolder, position);
        }

        @Override
        public void bindFooter(CellViewHolder cellViewHolder) {
            delegate.bindFooter(cellViewHolder);
        }

        @Override
        public void bindHeader(CellViewHolder<ListTitleView> cellViewHolder) {
            // Binding does not touch the header view; it only hands the view to the listener so
            // the caller can set the title and count.
            this.headerListener.onHeaderWillAppear(cellViewHolder.header);
        }

        @Override
        public void onViewAttached(CellViewHolder cellViewHolder) {
            delegate.onViewAttached(cellViewHolder);
        }

        private CellViewHolder<ListTitleView> createHeaderView(ViewGroup parent) {
            View titledHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.titled_header_view, parent, false);
            final CellViewHolder<ListTitleView> holder = new CellViewHolder<ListTitleView>(titledHeaderView, CellViewHolder.ViewType.HEADER);
            // The cast requires the root of the titled header layout to implement ListTitleView.
            holder.header = (ListTitleView) holder.itemView;
            return holder;
        }
    }

}
