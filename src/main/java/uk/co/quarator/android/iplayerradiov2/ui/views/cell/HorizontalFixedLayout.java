/*
 * Places exactly two children side by side: the first takes 45% of an exact width and the second
 * the rest. Height comes from the first child's natural height, and both children are then
 * measured to that exact height. With any other child count, or a width that is not EXACTLY, it
 * measures as 0 by 0 and logs an error, and layout skips its children.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class HorizontalFixedLayout extends FrameLayout {

	private final static String TAG = HorizontalFixedLayout.class.getSimpleName();

	public HorizontalFixedLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int childCount = getChildCount();

		// A wrap_content width arrives as AT_MOST rather than EXACTLY and therefore collapses the
		// view to 0 by 0.
		if (childCount != 2 || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(0, 0);
			Logger.error(TAG, "Layout must have 2 children and an exact width");
			return;
		}

		final View view1 = getChildAt(0);
		final View view2 = getChildAt(1);

		final int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The width is truncated to an int: 1000 px gives 450 for the first child and 550 for the
		// second.
		final int view1Width = (int) (totalWidth * 0.45);
		final int view1WidthSpec = MeasureSpec.makeMeasureSpec(view1Width, MeasureSpec.EXACTLY);
		// The first pass with an UNSPECIFIED height finds the first child's natural height; the
		// second pass fixes it to exactly that.
		view1.measure(view1WidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		final int maxHeight = view1.getMeasuredHeight();
		view1.measure(view1WidthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

		final int view2WidthSpec = MeasureSpec.makeMeasureSpec(totalWidth - view1Width, MeasureSpec.EXACTLY);
		final int view2HeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
		view2.measure(view2WidthSpec, view2HeightSpec);

		setMeasuredDimension(totalWidth, maxHeight);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int childCount = getChildCount();

		if (childCount != 2) {
			Logger.error(TAG, "Layout must have 2 children");
			return;
		}

		final int parentHeight = bottom - top;
		final int parentWidth = right - left;

		final View view1 = getChildAt(0);
		// The split point is recomputed from the actual bounds with the same 0.45 truncation, so
		// it matches the measured widths when the bounds equal the measured width, e.g. 1000 px
		// splits at 450.
		final int imageRightPoint = (int) (parentWidth * 0.45);
		view1.layout(0, 0, imageRightPoint, parentHeight);

		final View view2 = getChildAt(1);
		view2.layout(imageRightPoint, 0, parentWidth, parentHeight);
	}
}
