/*
 * Custom expandable view that inflates the podcast synopsis layout into itself and toggles it
 * between collapsed and expanded forms through the ExpandableSection base. The expand and collapse
 * buttons call setExpanded, and onExpandedChanged swaps which button shows and whether the
 * days-left and updated lines are visible. The synopsis text view is registered as the height
 * driver, and onCollapsedHeightChange keeps the expand button's bottom edge at the collapsed
 * height.
 */
package uk.co.quarator.android.iplayerradio.programmeFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.view.ExpandableSection;

public class PodcastSynopsisArea extends ExpandableSection {
    private RelativeLayout mContainer;
    private ImageButton mExpandButton;
    private ImageButton mCollapseButton;
    private TextView mSynopsis;
    private TextView mDaysLeft;
    private TextView mUpdated;

    public PodcastSynopsisArea(Context context) {
        this(context, null);
    }

    public PodcastSynopsisArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastSynopsisArea(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Passing true attaches the inflated views as children of this view, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.podcast_synopsis_area, this, true);

        mContainer = (RelativeLayout)findViewById(R.id.container);

        mExpandButton = (ImageButton)findViewById(R.id.expand_button);
        mCollapseButton = (ImageButton)findViewById(R.id.collapse_button);

        mSynopsis = (TextView)findViewById(R.id.synopsis);
        mDaysLeft = (TextView)findViewById(R.id.days_left);
        mUpdated = (TextView)findViewById(R.id.updated);

        mExpandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(true);
            }
        });

        mCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
            }
        });

        setHeightDriverView(mSynopsis);

        // Applies visibilities for the base's current mExpanded once the views exist; otherwise
        // the buttons would show whatever the layout declares until the first change.
        onExpandedChanged(mExpanded);
    }

    public void hideSynopsis(boolean animate) {
        // GONE rather than INVISIBLE, so the synopsis takes no space in the layout.
        mSynopsis.setVisibility(GONE);
    }

    public void setSynopsis(String synopsis, boolean animate) {
        if (animate) {
            // The fade is started on the whole area, not only the synopsis text.
            startAnimation(new FadeInAnim(500));
        }

        mSynopsis.setVisibility(VISIBLE);
        mSynopsis.setText(synopsis);
    }

    @Override
    protected void onExpandedChanged(boolean expanded) {
        // mAlwaysExpanded overrides the expanded flag: neither button shows and both detail lines
        // stay visible.
        if (mAlwaysExpanded) {
            mExpandButton.setVisibility(GONE);
            mCollapseButton.setVisibility(GONE);
            mDaysLeft.setVisibility(VISIBLE);
            mUpdated.setVisibility(VISIBLE);
        }
        else if (expanded) {
            mExpandButton.setVisibility(GONE);
            mCollapseButton.setVisibility(VISIBLE);
            mDaysLeft.setVisibility(VISIBLE);
            mUpdated.setVisibility(VISIBLE);
        }
        else {
            mExpandButton.setVisibility(VISIBLE);
            mCollapseButton.setVisibility(GONE);
            mDaysLeft.setVisibility(GONE);
            mUpdated.setVisibility(GONE);
        }
    }

    @Override
    protected void onCollapsedHeightChange(int collapsedHeight) {
        // Places the expand button so its bottom edge sits at the collapsed height: a
        // collapsedHeight of 120 with a 40-pixel button gives a topMargin of 80; before layout
        // getHeight is 0, so the margin equals collapsedHeight.
        int h = mExpandButton.getHeight();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mExpandButton.getLayoutParams();
        lp.topMargin = collapsedHeight - h;
        // The changed params take effect through the container that holds the button.
        mContainer.updateViewLayout(mExpandButton, lp);
    }
}
