/*
 * Inflates a three-item sort menu (latest, A–Z, most popular) into this LinearLayout, keeps
 * exactly one item styled as highlighted, and positions the menu vertically inside its parent. The
 * constructor gives each item its own click-listener object built with this view, while the sort
 * listener is stored separately through setSortClickListener. applyTopInset works out a top margin
 * from ListPaddingHelper and passes it to setSortMenuTopMargin, which needs the view to already
 * carry RelativeLayout layout params.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.helpers.ListPaddingHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.sorting.PodcastsSortClickListener;

public final class CategoriesSortViewImpl extends LinearLayout implements CategorySortView {

    private final TextView sortLatestView;
    private final TextView sortAzView;
    private final TextView sortMostPopularView;
    /**
     * Package-private and null until setSortClickListener is called.
     */
    PodcastsSortClickListener sortClickListener;

    public CategoriesSortViewImpl(final Context context) {
        this(context, null);
    }

    public CategoriesSortViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoriesSortViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's items children of this view, so the
        // findViewById lookups below can find them; they must run after this line or they return
        // null and setOnClickListener throws.
        LayoutInflater.from(context).inflate(R.layout.categories_sort_menu, this, true);
        sortLatestView = (TextView) findViewById(R.id.sort_latest);
        sortAzView = (TextView) findViewById(R.id.sort_az);
        sortMostPopularView = (TextView) findViewById(R.id.sort_most_popular);
        sortLatestView.setOnClickListener(new SortLatestClickListener(this));
        sortAzView.setOnClickListener(new SortAzClickListener(this));
        sortMostPopularView.setOnClickListener(new SortMostPopularClickListener(this));
    }

    @Override
    public void highlightAz() {
        // Each highlight method restyles all three items, so whichever was highlighted before is
        // reset; calling highlightAz after highlightLatest leaves only A–Z highlighted.
        sortAzView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
        sortLatestView.setTextAppearance(getContext(), R.style.sort_item);
        sortMostPopularView.setTextAppearance(getContext(), R.style.sort_item);
    }

    @Override
    public void highlightLatest() {
        sortAzView.setTextAppearance(getContext(), R.style.sort_item);
        sortLatestView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
        sortMostPopularView.setTextAppearance(getContext(), R.style.sort_item);
    }

    @Override
    public void highlightMostPopular() {
        sortAzView.setTextAppearance(getContext(), R.style.sort_item);
        sortLatestView.setTextAppearance(getContext(), R.style.sort_item);
        sortMostPopularView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
    }
    
    @Override
    public void setSortClickListener(PodcastsSortClickListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }

    public void setSortMenuTopMargin(int topMargin) {
        // The cast requires the parent to be a RelativeLayout, and getLayoutParams is null until
        // the view has been given layout params, so calling this earlier throws.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.topMargin = topMargin;
        // Setting the params back, rather than only mutating them, makes the view request a new
        // layout so the margin takes effect.
        setLayoutParams(lp);
    }

    @Override
    public void applyTopInset(boolean applyTopInset) {
        // A new helper is made on every call, so header height and inset are read fresh each time.
        ListPaddingHelper helper = new ListPaddingHelper(getContext());
        // The inset stays 0 unless the helper reports it enabled. With header 56 and inset 24,
        // true gives a margin of 80 and false gives 56. The false branch uses the header height
        // alone.
        int i = 0;
        if(helper.isTopInsetEnabled()) {
            i = helper.getTopInset();
        }
        int margin = helper.getHeaderHeight();
        if(applyTopInset) {
            margin += i;
        } else {
            margin = helper.getHeaderHeight();
        }
        setSortMenuTopMargin(margin);
    }

}
