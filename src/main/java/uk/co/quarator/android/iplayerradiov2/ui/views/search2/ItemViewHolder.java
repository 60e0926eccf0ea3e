/*
 * Holds one row of the search history list; create casts the row view to SearchResultItemView for
 * binding, while wrap leaves item null for rows that are never bound, such as the footer.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchResultItemView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public SearchResultItemView item;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public static ItemViewHolder create(View view) {
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.item = (SearchResultItemView) view;
        return holder;
    }

    public static ItemViewHolder wrap(View view) {
        return new ItemViewHolder(view);
    }
}
