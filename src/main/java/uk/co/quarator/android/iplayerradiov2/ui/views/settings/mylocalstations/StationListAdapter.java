/*
 * A RecyclerView adapter over a list of LocalStationItem. Each row shows the station name and a
 * checkbox that mirrors isLocal. A tap on the row goes to the click listener and then rebinds that
 * row. The adapter reads the list but never changes it itself.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.mylocalstations;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations.LocalStationsView;

/**
 * Rows of station names, each ticked while the station is one of the local stations.
 */
final class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.StationViewHolder> {

    /**
     * Told the adapter position of a tapped row.
     */
    interface ItemClickListener {
        void onItemClicked(int position);
    }

    private final List<LocalStationsView.LocalStationItem> items;
    private final ItemClickListener clickListener;

    StationListAdapter(List<LocalStationsView.LocalStationItem> items, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_station_cell, parent, false);
        return new StationViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final StationViewHolder holder, int position) {
        LocalStationsView.LocalStationItem item = items.get(position);
        holder.name.setText(item.stationName);
        holder.checkBox.setChecked(item.isLocal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, because rows
                // can move after binding.
                int clicked = holder.getAdapterPosition();
                clickListener.onItemClicked(clicked);
                // Rebinding the row after the listener runs lets a change it made to the item's
                // isLocal show in the checkbox.
                notifyItemChanged(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    static final class StationViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox checkBox;

        StationViewHolder(View row) {
            super(row);
            name = (TextView) row.findViewById(R.id.station_name);
            checkBox = (CheckBox) row.findViewById(R.id.checkbox);
            // Turned off so a tap on the checkbox reaches the row's listener instead of toggling
            // the box on its own.
            checkBox.setClickable(false);
        }
    }
}
