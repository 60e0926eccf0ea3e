/*
 * A horizontal RecyclerView that shows one logo per station and scrolls so the selected station
 * sits in the middle of the view. setStationListCount builds a new adapter with that many items.
 * setSelectedStation updates the shared selectedStation field and rebinds the old and new rows,
 * and binding reads the same field to decide which logo is marked selected and which logos can be
 * clicked. A tap on an unselected logo is reported by position to the StationSelectedListener; the
 * picker does not change its own selection on a tap. Each bind also passes the view holder, which
 * is also a ScheduleController, to the view-will-appear listener so the caller can set the logo
 * image and name.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.schedule;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.schedule.ScheduleController;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ScheduleStationPickerItemImageView;

public final class ScheduleStationPickerViewImpl extends RecyclerView implements ScheduleStationPickerView {

    private static final String TAG = ScheduleStationPickerViewImpl.class.getSimpleName();

    private final LinearLayoutManager layoutManager;
    /**
     * Width of one station item in pixels, read from a dimension resource and used only to work
     * out the centring offset.
     */
    private final int itemWidth;

    private StationAdapter adapter;
    private StationSelectedListener stationSelectedListener;
    private ItemEventListener<ScheduleController> viewWillAppearListener;

    /**
     * Index of the highlighted station, shared by the scroll logic and by StationAdapter when it
     * binds rows.
     */
    private int selectedStation;
    /**
     * Distance in pixels from the left edge at which the selected item is placed so that it sits
     * in the middle; it stays 0 until the first size change.
     */
    private int stationOffset;
    /**
     * Copy of the count from setStationListCount, so scrolling can check the range without going
     * through the adapter.
     */
    private int stationCount;

    public ScheduleStationPickerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleStationPickerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        stationOffset = 0;
        selectedStation = 0;
        stationCount = 0;
        itemWidth = getResources().getDimensionPixelSize(R.dimen.schedule_station_picker_item_width);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    @Override
    public void setScheduleStationSelectedListener(StationSelectedListener stationSelectedListener) {
        this.stationSelectedListener = stationSelectedListener;
    }

    @Override
    public void setStationListCount(int count) {
        stationCount = count;
        // A new adapter replaces any earlier one, so every row is created again; the scroll that
        // follows restores the position of the current selection.
        adapter = new StationAdapter();
        adapter.setItemCount(count);
        setAdapter(adapter);
        scrollToSelectedStation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres one item: for a view 1080 pixels wide and items 200 pixels wide, the offset is
        // 540 - 100 = 440.
        stationOffset = (w / 2) - (itemWidth / 2);
        // The view scrolls again because the offset has changed. Before the first size change the
        // offset is 0, so the selected item would sit at the left edge.
        this.scrollToSelectedStation();
    }

    private void scrollToSelectedStation() {
        // No scroll happens when there are no stations or when the selection is out of range, for
        // example a position set earlier than a count that does not reach it.
        if (stationCount > 0) {
            if (selectedStation >= 0 && selectedStation < stationCount) {
                layoutManager.scrollToPositionWithOffset(selectedStation, stationOffset);
            }
        }
    }

    @Override
    public void setViewWillAppearListener(ItemEventListener<ScheduleController> viewWillAppearListener) {
        this.viewWillAppearListener = viewWillAppearListener;
    }

    @Override
    public void setSelectedStation(int position) {
        // A negative position is ignored. A position beyond the count is stored but not scrolled
        // to until setStationListCount supplies a large enough count.
        if (position >= 0) {
            final int lastSelected = selectedStation;
            selectedStation = position;
            scrollToSelectedStation();
            if (adapter != null) {
                // Both the previous and the new rows are rebound, so each one gets its selected
                // state and click listener set again. If the two indexes are the same, that row is
                // simply rebound twice.
                adapter.notifyItemChanged(lastSelected);
                adapter.notifyItemChanged(selectedStation);
                postInvalidate();
            }
        }
    }

    private class StationAdapter extends RecyclerView.Adapter {

        /**
         * This field hides the outer stationCount; setStationListCount sets both fields to the
         * same value.
         */
        private int stationCount = 0;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder only ever returns StationViewHolder
            // instances.
            bindViewHolder((StationViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        public void setItemCount(int count) {
            this.stationCount = count;
            notifyDataSetChanged();
        }


        public StationViewHolder inflateViewHolder(ViewGroup parent, int position) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View listItem = layoutInflater.inflate(R.layout.station_schedule_view_item, parent, false);
            return new StationViewHolder(listItem);
        }

        public void bindViewHolder(final StationViewHolder holder, int p) {
            // The outer selectedStation is read at bind time, which is why setSelectedStation has
            // to notify the rows that changed.
            boolean selected = p == selectedStation;
            if (selected) {
                // The selected logo gets no click listener, so tapping it reports nothing.
                holder.logoView.setOnClickListener(null);
            } else {
                holder.logoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stationSelectedListener != null) {
                            // getAdapterPosition is read when the click happens rather than using
                            // p, so the position is still right if rows have moved since binding.
                            // It can be NO_POSITION (-1) while a layout is pending.
                            stationSelectedListener.onStationSelected(holder.getAdapterPosition());
                        }
                    }
                });
            }
            holder.logoView.setSelected(selected);

            if (viewWillAppearListener != null) {
                // This runs on every bind, including rebinds caused by notifyItemChanged, so the
                // listener may be called several times for one row.
                viewWillAppearListener.onItemEvent(holder, p);
            }

        }

        @Override
        public int getItemCount() {
            return stationCount;
        }
    }

    /**
     * The view holder is the ScheduleController passed to the view-will-appear listener, which
     * lets the caller set the row's logo and accessibility name.
     */
    public static class StationViewHolder extends RecyclerView.ViewHolder implements ScheduleController {

        Object tag;
        ImageView logoView;
        ImageView placeholderView;

        public StationViewHolder(View itemView) {
            super(itemView);
            logoView = (ScheduleStationPickerItemImageView) itemView.findViewById(R.id.station_schedule_list_item);
            placeholderView = (ImageView) itemView.findViewById(R.id.placeholder_station_schedule_list_item);
        }

        @Override
        public void setImageSource(BitmapHolder bh) {
            // The placeholder is hidden once a bitmap arrives; refresh does the reverse, showing
            // the placeholder and clearing the logo.
            placeholderView.setVisibility(View.GONE);
            logoView.setImageBitmap(bh.getBitmap());
        }

        @Override
        public void selectStation(String name) {
            // Only the logo's accessibility description is set from the name. The selected state
            // comes from bindViewHolder.
            logoView.setContentDescription(name);
        }

        @Override
        public void refresh() {
            placeholderView.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(null);
        }

        @Override
        public Object getData() {
            return tag;
        }
    }

}
