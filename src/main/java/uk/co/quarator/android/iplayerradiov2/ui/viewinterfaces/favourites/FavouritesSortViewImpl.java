/*
 * Inflates a two-option sort menu (A to Z, and available episodes) into this LinearLayout and
 * marks the active option by swapping text styles. Each option gets its own click listener built
 * around this view, and the callback a caller registers is kept in a package-visible field.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class FavouritesSortViewImpl extends LinearLayout {
    private final TextView sortAzView;
    private final TextView sortAvailableView;
    /**
     * Package-visible and only written here. It stays null until setSortClickListener is called.
     */
    SortClickListener sortClickListener;

    public FavouritesSortViewImpl(Context context) {
        this(context, null);
    }

    public FavouritesSortViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouritesSortViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing true attaches the inflated items as children of this view, so the findViewById
        // lookups below depend on this call coming first.
        LayoutInflater.from(context).inflate(R.layout.m_favourites_sort_menu, this, true);

        sortAzView = (TextView) findViewById(R.id.sort_az);
        sortAvailableView = (TextView) findViewById(R.id.sort_available_episodes);

        sortAzView.setOnClickListener(new SortAzClickListener(this));
        sortAvailableView.setOnClickListener(new SortAvailableClickListener(this));
    }

    /**
     * Both styles are set on every call, so exactly one item ends up highlighted whatever was
     * highlighted before. highlightSortAvailable mirrors this.
     */
    public void highlightSortAz() {
        sortAzView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
        sortAvailableView.setTextAppearance(getContext(), R.style.sort_item);
    }

    public void highlightSortAvailable() {
        sortAzView.setTextAppearance(getContext(), R.style.sort_item);
        sortAvailableView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
    }

    public void setSortClickListener(SortClickListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }
}
