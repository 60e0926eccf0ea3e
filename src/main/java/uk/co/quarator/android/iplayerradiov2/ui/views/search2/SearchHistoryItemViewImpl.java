/*
 * Renders one search history row: setTextString puts the term in the text view and sets a spoken
 * description built from the search_history_item string with the term, and setIsFirstInList hides
 * the row's divider for the first entry.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchResultItemView;

public final class SearchHistoryItemViewImpl extends LinearLayout implements SearchResultItemView {

    public SearchHistoryItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTextString(String searchTerm) {
        TextView searchTermView = (TextView) findViewById(R.id.search_history_item_text);
        searchTermView.setText(searchTerm);
        searchTermView.setContentDescription(getContext().getString(R.string.search_history_item, searchTerm));
    }

    @Override
    public void setIsFirstInList(boolean isFirstInList) {
        View divider = findViewById(R.id.divider);
        // GONE rather than INVISIBLE, so the hidden divider takes no space above the first row.
        divider.setVisibility(isFirstInList ? GONE : VISIBLE);
    }
}
