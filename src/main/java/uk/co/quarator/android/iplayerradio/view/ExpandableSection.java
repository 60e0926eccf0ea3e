package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A section that shows a few lines of its height driver text while collapsed and all of it when
 * expanded. Where the whole text fits in the collapsed lines the section is always expanded.
 * Subclasses show their own controls in onExpandedChanged and place them by the collapsed height
 * (the driver's bottom when collapsed) in onCollapsedHeightChange.
 */
public class ExpandableSection extends FrameLayout {

    private static final int COLLAPSED_LINES = 3;

    protected boolean mExpanded = false;
    protected boolean mAlwaysExpanded = false;
    private TextView mHeightDriverView;
    private int mCollapsedHeight = -1;

    public ExpandableSection(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    protected void setHeightDriverView(View heightDriverView) {
        mHeightDriverView = (TextView) heightDriverView;
        applyExpanded();
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        applyExpanded();
        onExpandedChanged(mExpanded || mAlwaysExpanded);
    }

    private void applyExpanded() {
        if (mHeightDriverView != null) {
            mHeightDriverView.setMaxLines(mExpanded || mAlwaysExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeightDriverView == null || mHeightDriverView.getLayout() == null) {
            return;
        }
        boolean fits = mHeightDriverView.getLineCount() <= COLLAPSED_LINES;
        if (fits != mAlwaysExpanded && !mExpanded) {
            mAlwaysExpanded = fits;
            onExpandedChanged(mAlwaysExpanded);
        }
        if (!mExpanded && !mAlwaysExpanded) {
            int collapsedHeight = mHeightDriverView.getBottom();
            if (collapsedHeight != mCollapsedHeight) {
                mCollapsedHeight = collapsedHeight;
                onCollapsedHeightChange(collapsedHeight);
            }
        }
    }

    protected void onExpandedChanged(boolean expanded) {
    }

    protected void onCollapsedHeightChange(int collapsedHeight) {
    }
}
