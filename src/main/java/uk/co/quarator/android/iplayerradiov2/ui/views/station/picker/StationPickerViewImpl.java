/*
 * Horizontal scrolling list of station tiles that holds no station data itself.
 * setNumberOfStations builds a fresh adapter that knows only a count. Each time a tile is bound,
 * the adapter passes the tile view and its position to the will-appear listener, which fills the
 * tile in. The listener is stored here so it can be set before or after the adapter exists.
 * showLoading and setIndexToCentre act on the current adapter and layout manager.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.picker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerItemView;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerView;

public final class StationPickerViewImpl extends RecyclerView implements StationPickerView {
    public StationPickerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private LinearLayoutManager layoutManager;
    private StationAdapter adapter;
    /**
     * Kept so that every adapter created by setNumberOfStations receives the same listener.
     */
    private ItemEventListener<StationPickerItemView> listItemWillAppearListener;

    public StationPickerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    @Override
    public void setNumberOfStations(final int numberOfStations) {
        // A new adapter per call replaces the old one, and all tiles are bound again through it.
        adapter = new StationAdapter(numberOfStations);
        adapter.setListItemWillAppearListener(listItemWillAppearListener);
        setAdapter(adapter);
    }

    @Override
    public void setOnListItemWillAppearListener(ItemEventListener<StationPickerItemView> listItemListener) {
        listItemWillAppearListener = listItemListener;
        if (adapter != null) {
            adapter.setListItemWillAppearListener(listItemListener);
        }
    }

    @Override
    public void setIndexToCentre(final int position) {
        // The offset places the item's left edge so that the item sits in the middle: a width of
        // 1080 pixels and an item width of 200 give an offset of 440.
        layoutManager.scrollToPositionWithOffset(position, getCentreItemPosition());
    }

    @Override
    public void showLoading() {
        // Rebinds every tile so the listener runs again for each one; setNumberOfStations must
        // have been called first, because adapter is otherwise null.
        adapter.notifyDataSetChanged();
    }

    private int getCentreItemPosition() {
        return (getWidth() / 2) - (getResources().getDimensionPixelSize(R.dimen.station_picker_item_width) / 2);
    }

    public static class StationViewHolder extends ViewHolder {
        private StationPickerItemView station;

        public StationViewHolder(StationPickerItemView v, View parentView) {
            super(parentView);
            this.station = v;
        }

        public StationPickerItemView getStation() {
            return station;
        }
    }

    public static class StationAdapter extends Adapter {
        private int numberOfStations;
        private ItemEventListener<StationPickerItemView> listItemWillAppearListener;

        public StationAdapter(int numberOfStations) {
            this.numberOfStations = numberOfStations;
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_picker_view_item, parent, false);
            // The inflated root must itself implement StationPickerItemView; the holder keeps it
            // both as that interface and as the plain view.
            StationPickerItemView stationPickerItemView = (StationPickerItemView) v;
            return new StationViewHolder(stationPickerItemView, v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast to StationViewHolder holds.
            setBinding((StationViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return numberOfStations;
        }

        public void setListItemWillAppearListener(ItemEventListener<StationPickerItemView> listItemWillAppearListener) {
            this.listItemWillAppearListener = listItemWillAppearListener;
        }

        public void setBinding(StationViewHolder holder, int position) {
            // Without a listener the tile is left as it was, which may still show a recycled
            // station.
            if (listItemWillAppearListener != null) {
                listItemWillAppearListener.onItemEvent(holder.getStation(), position);
            }
        }
    }
}
