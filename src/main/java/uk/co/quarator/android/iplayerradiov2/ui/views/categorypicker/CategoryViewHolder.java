/*
 * Holds an inflated row's TextView, so the adapter can set its text, description, click handler
 * and selected state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categorypicker;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

class CategoryViewHolder extends RecyclerView.ViewHolder {
    private final TextView label;

    public CategoryViewHolder(final TextView itemView) {
        super(itemView);
        this.label = itemView;
    }

    public TextView getLabel() {
        return label;
    }
}
