/*
 * Controls a synopsis text and a read-more toggle inside one container. A small state object holds
 * whether a toggle is offered, the short and long texts, and whether the text is expanded. Every
 * public change first rewrites that state and then calls refresh, which redraws the views from the
 * state alone. With a toggle, the collapsed view shows the short text in at most three lines and
 * the expanded view shows the long text without a line limit. Tapping the container flips between
 * the two and tells the listener; without a toggle, the short text is shown in full and the
 * container ignores taps.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.herocell;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ExpandableSynopsisEntity;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

class SynopsisExpander {
    private final TextView synopsisView;
    private final TextView readMoreView;
    private final View readMoreContainer;
    private final String readMoreText;
    private final String readLessText;
    private final SynopsisState state = new SynopsisState();
    private SynopsisView.ReadMoreListener readMoreListener;

    private final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToggleClicked();
        }
    };

    public SynopsisExpander(Context context, View view) {
        synopsisView = (TextView) view.findViewById(R.id.synopsis);
        readMoreView = (TextView) view.findViewById(R.id.read_more);
        // The passed view is expected to be this container itself; findViewById returns the view
        // it is called on when that view's id matches.
        readMoreContainer = view.findViewById(R.id.synopsis_read_more_container);

        Resources resources = context.getResources();
        this.readMoreText = resources.getString(R.string.read_more);
        this.readLessText = resources.getString(R.string.read_less);
    }

    public void setReadMoreListener(SynopsisView.ReadMoreListener readMoreListener) {
        this.readMoreListener = readMoreListener;
    }

    public void bindSynopsis(ExpandableSynopsisEntity synopsis, ScreenInfo screenInfo) {
        // Both branches take the short text for the given screen; the long synopsis is fetched
        // only when read-more applies.
        if (synopsis.hasReadMore(screenInfo)) {
            showExpandableSynopsis(
                    synopsis.getSynopsis(screenInfo),
                    synopsis.getLongSynopsis());
        }
        else {
            showShortSynopsis(
                    synopsis.getSynopsis(screenInfo)
            );
        }
    }

    public void showShortSynopsis(String displayText) {

        // Resetting first drops any long text and expanded flag left from a previous binding.
        state.reset();
        state.hasReadMore = false;
        state.shortText = displayText;

        refresh();
        // The fade runs after refresh, so the new text is already in place when it appears.
        ViewUtils.fadeIn(this.synopsisView);
    }

    private void showExpandableSynopsis(String synopsis, String fullSynopsis) {

        state.reset();
        state.hasReadMore = true;
        state.shortText = synopsis;
        state.longText = fullSynopsis;

        refresh();
        ViewUtils.fadeIn(this.synopsisView);
        ViewUtils.fadeIn(this.readMoreView);
    }

    private void onToggleClicked() {
        // The callback is chosen by the state before the flip: collapsing reports a dismissal and
        // expanding reports a click. With a null listener the toggle still works.
        if (state.expanded) {
            if (readMoreListener != null) {
                readMoreListener.onReadMoreDismissed();
            }
        } else {
            if (readMoreListener != null) {
                readMoreListener.onReadMoreClicked();
            }
        }
        state.expanded = !state.expanded;
        refresh();
    }

    private void refresh() {
        if (state.hasReadMore) {
            applyExpandedState(state.expanded);
        } else {
            showNoReadMore();
        }
    }

    private void applyExpandedState(boolean expand) {
        if (expand) {
            synopsisView.setMaxLines(Integer.MAX_VALUE);
            synopsisView.setText(state.longText);
            readMoreView.setText(readLessText);
        } else {
            synopsisView.setMaxLines(3);
            synopsisView.setText(state.shortText);
            readMoreView.setText(readMoreText);
        }
        // The same listener object is reattached on every redraw, which restores taps after
        // showNoReadMore removed them.
        readMoreContainer.setOnClickListener(toggleClickListener);
        synopsisView.setVisibility(View.VISIBLE);
        readMoreView.setVisibility(View.VISIBLE);
    }

    private void showNoReadMore() {
        synopsisView.setMaxLines(Integer.MAX_VALUE);
        synopsisView.setText(state.shortText);
        // Clickability is cleared as well as the listener, so the container stops reacting to
        // taps.
        readMoreContainer.setOnClickListener(null);
        readMoreContainer.setClickable(false);
        synopsisView.setVisibility(View.VISIBLE);
        readMoreView.setVisibility(View.GONE);
    }

    public void reset() {
        // After reset, refresh takes the no-toggle path and shows an empty synopsis with the
        // read-more text gone.
        state.reset();
        refresh();
    }

    /**
     * Each expander owns one of these mutable state objects, and its field defaults match what
     * reset sets.
     */
    private static class SynopsisState {

        boolean hasReadMore = false;
        String shortText = "";
        String longText  = "";
        boolean expanded = false;

        private void reset() {
            hasReadMore = false;
            shortText = "";
            longText  = "";
            expanded = false;
        }

    }
}
