/*
 * Presents a PlayQueue's entries in a RecyclerView, inflating a distinct row layout for any entry
 * whose playable id matches the current item. Every call reads the queue directly, so the count
 * and rows follow its current contents. After the queue or its current item changes, the adapter
 * must be refreshed through notifyDataSetChanged. Row taps pass the bound PlayQueueEntry to the
 * ItemClickListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.playqueue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;

class PlayQueueAdapter extends RecyclerView.Adapter {

    private PlayQueue queue;
    private ItemClickListener itemListener;

    public PlayQueueAdapter(PlayQueue queue, ItemClickListener itemListener) {
        this.queue = queue;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType, where 1 selects the highlighted layout.
        if (viewType == 1) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playqueue_view_item_selected, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playqueue_view_item_unselected, parent, false);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(queue.getQueuedItems().get(position));
    }

    @Override
    public int getItemCount() {
        return queue.size();
    }

    // 1 marks the currently playing entry, 0 any other.
    @Override
    public int getItemViewType(int position) {
        // Matching is by playable id, so every entry sharing the current item's id is marked, not
        // only the one at the current index.
        if (queue.getQueuedItems().get(position).getPlayableId().equals(queue.getCurrentItem().getPlayableId())) {
            return 1;
        }
        return 0;
    }

    interface ItemClickListener {
        void onItemClicked(PlayQueueEntry entry);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView headingView;
        private final TextView subheadingView;
        private final View rowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            headingView = (TextView) itemView.findViewById(R.id.playqueue_item_heading);
            subheadingView = (TextView) itemView.findViewById(R.id.playqueue_item_subheading);
            rowView = itemView.findViewById(R.id.playqueue_item);
        }

        public void bind(final PlayQueueEntry entry) {
            headingView.setText(entry.getHeadingForEntryInList());
            subheadingView.setText(entry.getSubHeadingForEntryInList());
            // The listener is replaced on each bind, so a recycled row reports the entry it now
            // shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClicked(entry);
                }
            });
        }
    }
}
