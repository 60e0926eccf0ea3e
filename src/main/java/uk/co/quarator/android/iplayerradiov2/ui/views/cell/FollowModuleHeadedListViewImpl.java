package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.contracts.cell.HeadedListView;
import uk.co.quarator.android.iplayerradiov2.ui.contracts.follow.FollowModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.views.list.adapter.AdapterDelegate;

/**
 * List which inflates its own follow module header and notifies a listener
 * when that header is about to appear.
 */
public class FollowModuleHeadedListViewImpl
        extends GenericListRecyclerViewImpl<FollowModuleView>
        implements HeadedListView<FollowModuleView> {

    /**
     * Wraps the cell adapter so the header is always inflated here as the large follow module,
     * while item, footer and binding calls pass through unchanged.
     */
    @Override
    protected AdapterDelegate<CellViewHolder<FollowModuleView>> wrapAdapter(CellAdapter<FollowModuleView> adapter) {
        // The listener is read when the header appears, not when wrapping, so one set later with
        // setOnHeaderWillAppearListener still gets the event; while it is null the event is
        // dropped.
        return new HeaderViewAdapter(adapter, new HeadedListView.OnHeaderWillAppearListener<FollowModuleView>() {
            @Override
            public void onHeaderWillAppear(FollowModuleView headerView) {
                if (headerListener != null) {
                    headerListener.onHeaderWillAppear(headerView);
                }
            }
        });
    }

    public FollowModuleHeadedListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowModuleHeadedListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stays null until a listener is set.
     */
    private HeadedListView.OnHeaderWillAppearListener<FollowModuleView> headerListener;

    @Override
    public void setOnHeaderWillAppearListener(HeadedListView.OnHeaderWillAppearListener<FollowModuleView> listener) {
        headerListener = listener;
    }

    @Override
    public void onHeaderShown() {
        // adapter is the wrapped adapter held by the superclass; the header is shown or hidden
        // there rather than by changing this view.
        adapter.setHeaderVisible(true);
    }

    @Override
    public void onHeaderHidden() {
        adapter.setHeaderVisible(false);
    }

    /**
     * Only createHeaderView and notifyHeaderWillAppear differ from the wrapped adapter; every
     * other call is delegated as is.
     */
    private static class HeaderViewAdapter implements AdapterDelegate<CellViewHolder<FollowModuleView>> {

        private AdapterDelegate<CellViewHolder<FollowModuleView>> wrappedAdapter;
        private HeadedListView.OnHeaderWillAppearListener<FollowModuleView> headerListener;

        public HeaderViewAdapter(AdapterDelegate<CellViewHolder<FollowModuleView>> wrappedAdapter, HeadedListView.OnHeaderWillAppearListener<FollowModuleView> listener) {
            this.wrappedAdapter = wrappedAdapter;
            this.headerListener = listener;
        }

        @Override
        public CellViewHolder<FollowModuleView> createItemView(ViewGroup parent) {
            return wrappedAdapter.createItemView(parent);
        }

        @Override
        public CellViewHolder<FollowModuleView> createFooterView(ViewGroup parent) {
            return wrappedAdapter.createFooterView(parent);
        }

        @Override
        public CellViewHolder<FollowModuleView> createHeaderView(ViewGroup parent) {
            int layout = R.layout.follow_module_large;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // The root of follow_module_large must be a FollowModuleView, or the cast below throws
            // ClassCastException.
            CellViewHolder<FollowModuleView> viewHolder = new CellViewHolder<FollowModuleView>(view, CellViewHolder.ViewType.HEADER);
            // Cached so notifyHeaderWillAppear can pass the typed header without casting again.
            viewHolder.header = (FollowModuleView)viewHolder.itemView;
            return viewHolder;
        }

        @Override
        public void bindItemView(CellViewHolder<FollowModuleView> holder, int position) {
            wrappedAdapter.bindItemView(holder, position);
        }

        @Override
        public void bindHeaderView(CellViewHolder<FollowModuleView> holder) {
            wrappedAdapter.bindHeaderView(holder);
        }

        @Override
        public void notifyHeaderWillAppear(CellViewHolder<FollowModuleView> viewHolder) {
            // The listener is never null here, since wrapAdapter always passes a non-null
            // forwarding listener.
            headerListener.onHeaderWillAppear(viewHolder.header);
        }

        @Override
        public void attachView(CellViewHolder<FollowModuleView> viewHolder) {
            wrappedAdapter.attachView(viewHolder);
        }
    }
}
