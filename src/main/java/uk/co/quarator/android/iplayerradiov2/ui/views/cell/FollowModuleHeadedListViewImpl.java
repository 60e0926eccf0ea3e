/*
 * Shows a list whose header cell is a large follow module that the list inflates itself, rather
 * than one the wrapped cell adapter builds. wrapAdapter puts a HeaderViewAdapter around the cell
 * adapter it is given. Item and footer creation and binding, and attach events, pass straight
 * through to that adapter. Binding the header calls a forwarding listener, which hands the typed
 * header to whichever listener is set on the list at that moment. onHeaderShown and onHeaderHidden
 * switch the play-all and sort bar on or off on the list's adapter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;

/**
 * List which inflates its own follow module header and notifies a listener
 * when that header is about to appear.
 */
public class FollowModuleHeadedListViewImpl
        extends GenericListRecyclerViewImpl<FollowButtonView>
        implements HeaderAwareView<FollowButtonView> {

    @Override
    protected PlayAllAdapter.CellDelegate<CellViewHolder<FollowButtonView>> wrapAdapter(CellAdapter<FollowButtonView> adapter) {
        // HeaderViewAdapter is a static class and cannot read this list's headerListener field, so
        // this forwarder reads the field on every call. A listener set or replaced after
        // wrapAdapter has run still gets the callback.
        return new HeaderViewAdapter(adapter, new HeaderAwareView.HeaderWillAppearListener<FollowButtonView>() {
            @Override
            public void onHeaderWillAppear(FollowButtonView headerView) {
                // The field stays null until setOnHeaderWillAppearListener is called, and it may
                // be set back to null; in that case the header binds with no notification.
                if (headerListener != null) {
                    headerListener.onHeaderWillAppear(headerView);
                }
            }
        });
    }

    /**
     * Passes defStyle 0, so only the attributes from the layout XML and the theme apply.
     */
    public FollowModuleHeadedListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowModuleHeadedListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds the listener passed to setOnHeaderWillAppearListener; only the forwarder built in
     * wrapAdapter reads it.
     */
    private HeaderAwareView.HeaderWillAppearListener<FollowButtonView> headerListener;

    @Override
    public void setOnHeaderWillAppearListener(HeaderAwareView.HeaderWillAppearListener<FollowButtonView> listener) {
        headerListener = listener;
    }

    @Override
    public void onHeaderShown() {
        adapter.setHasPlayAllAndSortBar(true);
    }

    @Override
    public void onHeaderHidden() {
        adapter.setHasPlayAllAndSortBar(false);
    }

    /**
     * Only createHeader and bindHeader differ from the wrapped adapter; every
     * other call is delegated as is.
     */
    private static class HeaderViewAdapter implements PlayAllAdapter.CellDelegate<CellViewHolder<FollowButtonView>> {

        /**
         * Does the item, footer and attach work; its own header creation and binding are never
         * called.
         */
        private PlayAllAdapter.CellDelegate<CellViewHolder<FollowButtonView>> wrappedAdapter;
        /**
         * In practice this is always the non-null forwarder from wrapAdapter, so bindHeader calls
         * it without a null check.
         */
        private HeaderAwareView.HeaderWillAppearListener<FollowButtonView> headerListener;

        public HeaderViewAdapter(PlayAllAdapter.CellDelegate<CellViewHolder<FollowButtonView>> wrappedAdapter, HeaderAwareView.HeaderWillAppearListener<FollowButtonView> listener) {
            this.wrappedAdapter = wrappedAdapter;
            this.headerListener = listener;
        }

        @Override
        public CellViewHolder<FollowButtonView> createItem(ViewGroup parent) {
            return wrappedAdapter.createItem(parent);
        }

        @Override
        public CellViewHolder<FollowButtonView> createFooter(ViewGroup parent) {
            return wrappedAdapter.createFooter(parent);
        }

        @Override
        public CellViewHolder<FollowButtonView> createHeader(ViewGroup parent) {
            int layout = R.layout.follow_module_large;
            // Passing the parent resolves the root's layout params from the XML. attachToRoot is
            // false because RecyclerView adds holder views itself and rejects a view that already
            // has a parent.
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // The root of follow_module_large must be a FollowButtonView, or the cast below throws
            // ClassCastException.
            CellViewHolder<FollowButtonView> viewHolder = new CellViewHolder<FollowButtonView>(view, CellViewHolder.ViewType.HEADER);
            // Cached so bindHeader can pass the typed header without casting again.
            viewHolder.header = (FollowButtonView)viewHolder.itemView;
            return viewHolder;
        }

        @Override
        public void bindItem(CellViewHolder<FollowButtonView> holder, int position) {
            wrappedAdapter.bindItem(holder, position);
        }

        @Override
        public void bindFooter(CellViewHolder<FollowButtonView> holder) {
            wrappedAdapter.bindFooter(holder);
        }

        @Override
        public void bindHeader(CellViewHolder<FollowButtonView> viewHolder) {
            // Does nothing but notify, so all filling of the follow module is left to the listener
            // each time the header is bound.
            headerListener.onHeaderWillAppear(viewHolder.header);
        }

        @Override
        public void onViewAttached(CellViewHolder<FollowButtonView> viewHolder) {
            wrappedAdapter.onViewAttached(viewHolder);
        }
    }
}
