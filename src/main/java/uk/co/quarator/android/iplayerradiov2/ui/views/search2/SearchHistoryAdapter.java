/*
 * Backs the search history RecyclerView with one row per stored search plus a trailing clear-all
 * footer. setResultCount sizes the list and refreshes it, getItemViewType marks the position equal
 * to the result count as the footer, and createHolder inflates the matching layout. Row binding is
 * handed to the ItemBindListener given at construction. Row and footer clicks go to the
 * ItemClickListener, which has to be set before anything is tapped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchResultItemView;

public class SearchHistoryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private int itemCount;
    private int resultCount;
    private ItemBindListener bindListener;
    private ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    interface ItemClickListener {
        void onItemClick(int adapterPosition);
        void onFooterClick();
    }

    public SearchHistoryAdapter(ItemBindListener bindListener) {
        this.bindListener = bindListener;
    }


    /**
     * viewType comes from getItemViewType: 1 inflates the footer, anything else a history row.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            return createFooterHolder(parent);
        } else {
            return createItemHolder(parent);
        }
    }

    private ItemViewHolder createItemHolder(ViewGroup parent) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.search_history_item_view, parent, false);
        return ItemViewHolder.create(itemView);
    }

    private ItemViewHolder createFooterHolder(ViewGroup parent) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.search_history_footer, parent, false);
        // The footer's click handler is attached once here, because bindItem skips the footer
        // position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onFooterClick();
            }
        });
        return ItemViewHolder.wrap(itemView);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // With 3 results, positions 0 to 2 are rows and position 3 is the footer, whose holder has
        // a null item and is left alone.
        if (position != resultCount) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, not the bound one, so the reported index
                    // follows later inserts or removals.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });

            bindListener.onItemBind(holder.item, position);
        }
    }

    public interface ItemBindListener {
        void onItemBind(SearchResultItemView itemView, int position);
    }


    @Override
    public int getItemViewType(int position) {
        if(position == resultCount){
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }


    /**
     * A count of 3 gives 4 items, the extra one being the footer; a count of 0 gives an empty list
     * with no footer.
     */
    public void setResultCount(int resultCount) {
        if(resultCount != 0){
            this.resultCount = resultCount;
            itemCount = resultCount + 1;
        } else {
            itemCount = resultCount;
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
