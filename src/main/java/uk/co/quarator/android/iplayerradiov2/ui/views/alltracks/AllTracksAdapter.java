/*
 * Feeds a RecyclerView with one header row followed by one row per track. Position 0 is the
 * header, which shows the track count and programme title; every later position is handed to a
 * TrackListAdapter that creates and binds the track rows, shifted back by one. For example, with 5
 * tracks the list holds 6 items and position 3 binds track index 2. Changing the programme title
 * rebinds only the header.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alltracks;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListAdapter;

class AllTracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed at construction; both the item count and the header's count text come from it.
     */
    private final int trackCount;
    private final TrackListAdapter trackListHelper;
    private String programmeTitle = "";

    // Header row showing the total track count and the programme title
    public static class AllTracksHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView totalCountView;
        private final TextView programmeTitleView;

        public AllTracksHeaderViewHolder(View itemView) {
            super(itemView);
            totalCountView = (TextView) itemView.findViewById(R.id.total_count);
            programmeTitleView = (TextView) itemView.findViewById(R.id.programme_title);
        }

    }

    /**
     * The layout resource id for track rows is passed straight to the helper, which builds those
     * rows.
     */
    AllTracksAdapter(int trackCount, int trackResourceId) {
        this.trackCount = trackCount;
        trackListHelper = new TrackListAdapter(trackCount, trackResourceId);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header and type 1 marks every track row; onCreateViewHolder relies on
        // these same two values.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View headerView = inflateHeader(parent);
            return new AllTracksHeaderViewHolder(headerView);
        }
        else {
            // Track rows are built by the helper, so onBindViewHolder can cast them to the
            // helper's TrackListViewHolder.
            return trackListHelper.createItemViewHolder(parent, 0);
        }
    }

    private View inflateHeader(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches rows to the parent itself.
        return inflater.inflate(R.layout.all_tracks_header, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericViewHolder, int position) {
        if (isHeaderPosition(position)) {
            AllTracksHeaderViewHolder allTracksHeaderViewHolder = (AllTracksHeaderViewHolder) genericViewHolder;
            allTracksHeaderViewHolder.totalCountView.setText(Integer.toString(trackCount));
            allTracksHeaderViewHolder.programmeTitleView.setText(programmeTitle);
        } else {
            // Track positions are offset by the header row
            trackListHelper.bindItemView((TrackListAdapter.TrackListViewHolder) genericViewHolder, position-1);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so a track count of 0 still yields a list holding just
        // the header.
        return trackCount + 1;
    }
    
    public void setItemClickListener(ItemEventListener<TrackListPresenter> itemClickListener) {
        // Track presses are reported through the helper, which receives this listener as its item
        // binder.
        trackListHelper.setItemBinder(itemClickListener);
    }

    public void setProgrammeTitle(String programmeTitle) {
        this.programmeTitle = programmeTitle;

        // Rebind the header row
        notifyItemChanged(0);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

}
