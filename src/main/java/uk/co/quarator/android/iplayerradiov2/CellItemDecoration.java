/*
 * Sets grid spacing for each RecyclerView item. Each adapter position is shifted according to the
 * two flags, mapped to a column, and given left and right offsets that split the spacing across
 * the columns. The header and footer positions that the adapter reports get fixed offsets instead.
 */
package uk.co.quarator.android.iplayerradiov2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;

public final class CellItemDecoration extends RecyclerView.ItemDecoration {

	private final PlayAllAdapter spacingRules;
	private final int spacing;
	private final int spanCount;
	private final boolean includeEdge;
	private boolean hasHeaders;

	public CellItemDecoration(final int spacing, final int spanCount, final boolean includeEdge, final boolean hasHeaders, final PlayAllAdapter spacingRules) {
		this.spacing = spacing;
		this.spanCount = spanCount;
		this.includeEdge = includeEdge;
		this.hasHeaders = hasHeaders;
		this.spacingRules = spacingRules;
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (includeEdge && position == spacingRules.getHeaderPosition()) {
			outRect.left = 0;
			outRect.right = 0;
			outRect.top = 0;
			outRect.bottom = 0;
			return;
		} else if (hasHeaders && position == spacingRules.getFooterPosition()) {
			outRect.bottom = outRect.top = spacing;
			return;
		}
		position = parent.getChildAdapterPosition(view);
		// Shift the position so the first item after a header lands in column 0. For example, with
		// spanCount 2 and hasHeaders only, position 1 becomes 2, which is column 0.
		if (hasHeaders && includeEdge) {
			position += spanCount - 2;
		} else if (includeEdge || hasHeaders) {
			position += spanCount - 1;
		}
		final int column = position % spanCount; // item column
		// This uses integer division. For example, with spacing 16 and spanCount 2, column 0 gets
		// left 16 and right 8, and column 1 gets left 8 and right 16.
		outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
		outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
		if (!includeEdge && !hasHeaders) {
			if (position < spanCount) { // top edge
				outRect.top = spacing;
			}
		}
		outRect.bottom = spacing; // item bottom
	}
}
