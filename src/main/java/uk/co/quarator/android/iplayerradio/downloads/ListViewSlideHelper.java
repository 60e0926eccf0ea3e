package uk.co.quarator.android.iplayerradio.downloads;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Animates list rows from their old offsets to their new ones after the adapter data changes. Rows
 * are matched across the change by item id.
 */
public class ListViewSlideHelper {

    private static final String TAG = ListViewSlideHelper.class.getName();

    /**
     * Helps with animated sliding of list view items.
     * <p/>
     * Records the position of each visible view, lets the callback update the list view, and
     * then animates each view from its old position to its new one before the next draw.
     */
    public static void slideListView(ListView listView, long slideDuration, SlideCallback slideCallback) {

        // Copies into final locals because the pre-draw listener below needs to capture them.
        final ListView mListView = listView;
        final long duration = slideDuration;
        final SlideCallback callback = slideCallback;

        // build a data structure to hold the offsets of each view from the top of the ListView
        final Map<Long, Integer> downloadItemIdTopMap = createItemIdTopMap(mListView);

        final ViewTreeObserver observer = mListView.getViewTreeObserver();
        // The listener runs on the first draw after the callback has changed the list, when
        // children are laid out at their new positions but not yet drawn.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removed straight away so the animation setup runs once, not on every frame.
                observer.removeOnPreDrawListener(this);

                boolean firstAnimation = true;
                // Becomes true once a row that already had a position has been passed. New rows
                // after that slide in from below, and new rows before it from above.
                boolean removingAbove = false;

                // Iterate over all the visible ListView views
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    final View child = mListView.getChildAt(i);

                    // Get the ItemId for this view so we can detect view recycling
                    final long viewItemId = getItemId(mListView, i);
                    final Integer oldViewTop = downloadItemIdTopMap.get(viewItemId);
                    final int recycledViewTop = child.getTop();

                    int corrected;
                    if (oldViewTop != null) {
                        // This is a consistent view, so we can use the old position
                        removingAbove = true;
                        // Distance to start from, e.g. an old top of 300 and a new top of 200
                        // gives 100, so the row starts 100px lower and slides up.
                        corrected = oldViewTop - recycledViewTop;
                    } else {
                        final boolean aboveShown = removingAbove;
                        // This is a newly bound view, so we don't have an old position.
                        // We offset it by the height of the item and the divider so that the views
                        // below or above move into place
                        final int height = child.getHeight() + mListView.getDividerHeight();
                        // Header rows always use the minus offset, whatever rows came before them.
                        final boolean useMinus = !aboveShown || isHeader(mListView, i);

                        if (useMinus) {
                            corrected = recycledViewTop - height;
                        } else {
                            corrected = recycledViewTop + height;
                        }
                        // Turns the absolute position back into a relative offset, so the result
                        // is plus or minus the row height including the divider.
                        corrected -= recycledViewTop;
                    }

                    if (corrected != 0) {
                        // We are in need of animation otherwise nothing would have changed

                        if (isHeader(mListView, i)) {
                            // Header views get a simple vertical translation
                            Animation translate = new TranslateAnimation(0, 0, corrected, 0);
                            translate.setDuration(duration);
                            // Only the first animated row gets a listener, so onAnimationCompleted
                            // fires once per slide. A header that is not first gets no animation
                            // at all.
                            if (firstAnimation) {
                                translate.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationEnd(Animation animation) {
                                        callback.onAnimationCompleted();
                                    }

                                    public void onAnimationRepeat(Animation animation) {}

                                    public void onAnimationStart(Animation animation) {}
                                });

                                child.startAnimation(translate);
                                firstAnimation = false;
                            }
                        } else {
                            // A normal list item that can scroll with the rest of the views

                            // Start the view offset by 'corrected' and animate it back to its
                            // resting position
                            child.setTranslationY(corrected);

                            // The ViewPropertyAnimator belongs to the view and is reused, so any
                            // listener left from an earlier slide is cleared before this one.
                            child.animate().setDuration(duration).translationY(0).setListener(null);
                            if (firstAnimation) {
                                child.animate().setListener(new Animator.AnimatorListener() {

                                    public void onAnimationStart(Animator animator) {}

                                    public void onAnimationRepeat(Animator animator) {}

                                    public void onAnimationEnd(Animator animator) {
                                        callback.onAnimationCompleted();
                                    }

                                    public void onAnimationCancel(Animator animator) {
                                        // Cancellation also reports completion, so the caller is
                                        // not left waiting for an end event.
                                        callback.onAnimationCompleted();
                                    }
                                });
                                firstAnimation = false;
                            }
                        }
                    }
                }

                if (firstAnimation) {
                    // No animation was started, so no listener will report completion;
                    // report it right away
                    callback.onAnimationCompleted();
                }

                // Returning true lets this frame draw, with the translations already applied.
                return true;
            }
        });

        // Must run after the snapshot and listener are in place, so the pre-draw pass sees the
        // updated layout.
        callback.updateListView();
    }

    /**
     * Build a data structure to hold the offsets of each view from the top of the ListView
     */
    private static Map<Long, Integer> createItemIdTopMap(ListView listView) {
        Map<Long, Integer> downloadItemIdTopMap = new HashMap<Long, Integer>();

        for (int i = 0; i < listView.getChildCount(); ++i) {
            final long itemId = getItemId(listView, i);
            // Rows whose id is unknown are left out, so after the change they are treated as newly
            // bound.
            if (itemId == -1L) continue;

            final View child = listView.getChildAt(i);
            downloadItemIdTopMap.put(itemId, child.getTop());
        }
        return downloadItemIdTopMap;
    }

    /**
     * Gets the ID for the item at the given visible view index. Header views use their
     * list index as ID; other views use the ID from the (unwrapped) adapter.
     *
     * @param listIndex
     *          listView index
     *
     * @return the item's ID, or -1 if it cannot be determined
     */
    private static long getItemId(ListView listView, int listIndex) {
        long id = -1L;

        // Headers have no adapter id, so their absolute list index is used in its place. This
        // could collide with an adapter id of the same value.
        if (isHeader(listView, listIndex)) {
            int availablePosition = listIndex;
            id = getListIndex(listView, availablePosition);
        } else {
            final int availablePosition = getAdapterPosition(listView, listIndex);
            ListAdapter adapter = listView.getAdapter();
            // Unwraps the header/footer wrapper so the position is used against the caller's own
            // adapter.
            if (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            // Positions past the end, such as footers, keep -1.
            if (availablePosition < adapter.getCount()) {
                id = adapter.getItemId(availablePosition);
            }
        }

        return id;
    }

    private static boolean isHeader(ListView listView, int listIndex) {
        int index = getListIndex(listView, listIndex);
        return index < listView.getHeaderViewsCount();
    }

    /**
     * Given an index into the visible children of a ListView (where the visible index 0
     * refers to the first visible view from {@link android.widget.ListView#getFirstVisiblePosition()}),
     * return the index into the attached adapter.
     * <p/>
     * This must be used in calls to {@link android.widget.Adapter#getItem(int)}.
     *
     * @param listIndex
     *          ListView view index to a visible view
     *
     * @return the index within the attached {@link android.widget.Adapter}
     *
     * @throws IllegalArgumentException if the view is a header view
     *
     * @see android.widget.ListView#getFirstVisiblePosition()
     */
    private static int getAdapterPosition(ListView listView, int listIndex) {
        // Calculate the index for the underlying ListView, and use that to translate to the appropriate position
        // on the available ListView
        if (isHeader(listView, listIndex)) {
            throw new IllegalArgumentException("listIndex is a Header View");
        } else {
            return getListIndex(listView, listIndex) - listView.getHeaderViewsCount();
        }
    }

    /**
     * Return the 'real' index for the item at the given position in the ListView
     * <p/>
     * ie: including header views
     *
     * @return the first visible position plus the given index, without any validity check
     */
    private static int getListIndex(ListView listView, int listIndex) {
        // Example: with first visible position 5, child index 2 is list index 7.
        return listView.getFirstVisiblePosition() + listIndex;
    }

    public interface SlideCallback {
            void updateListView();
            void onAnimationCompleted();
    }
}
