/*
 * Moves a group of views together for scroll-driven slide effects: an anchor view, an optional
 * overlay above it, and a set of other views that copy the anchor's vertical translation. scrollBy
 * cancels running slide animations, splits the distance between overlay and anchor through
 * ViewSlider, and then lines the other views up with the anchor. show animates them all back in.
 * Scrolling has no effect until an anchor is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import uk.co.quarator.android.iplayerradiov2.ui.common.ViewSlider;

public class ViewEventRouter {

    Set<View> otherViews = new HashSet<View>();
    View overlayView;
    private View anchorView;

    public void addView(final View view) {
        if (view != null) {
            // A view cannot be both overlay and follower, so adding the overlay to the set clears
            // the overlay slot.
            if (view == overlayView) {
                overlayView = null;
            }
            otherViews.add(view);
        }
    }

    public void removeView(final View view) {
        if (view == overlayView) {
            overlayView = null;
        }
        otherViews.remove(view);
    }

    public void show() {
        showViews();
    }

    private void showViews() {
        if (anchorView != null) {
            ViewSlider.animateShow(anchorView, 300L);
        }
        if (overlayView != null) {
            ViewSlider.animateShow(overlayView, 350L);
        }
        for (View v : otherViews) {
            if (v != null) {
                ViewSlider.animateShow(v, 350L);
            }
        }
    }

    public void setAnchorView(final View view) {
        anchorView = view;
    }

    // --- Slide handling ---

    public void scrollBy(final int dy) {

        if (dy == 0 || anchorView == null) {
            return;
        }

        cancelAnimations();
        if (dy > 0) {
            scrollDown(dy);
        } else {
            scrollUp(dy);
        }

        for (View v : otherViews) {
            if (v != null) {
                v.setTranslationY(anchorView.getTranslationY());
            }
        }
    }

    private void scrollDown(final int dy) {
        int unscrolled = dy;
        if (overlayView != null) {
            // Downward, the overlay consumes first and the anchor gets the rest. For example, dy
            // 30 with 10 taken by the overlay slides the anchor by 20.
            unscrolled -= ViewSlider.slideView(unscrolled, overlayView);
        }
        if (anchorView != null) {
            ViewSlider.slideView(unscrolled, anchorView);
            // Keep a hidden overlay positioned just above the anchor.
            if (isOverlayHidden()) {
                overlayView.setTranslationY(anchorView.getTranslationY() - overlayView.getMeasuredHeight());
            }
        }
    }

    private void scrollUp(final int dy) {
        // Upward the order flips. The anchor moves first, the overlay's translation is adjusted by
        // what the anchor consumed, and then the overlay slides by what is left.
        int consumed = ViewSlider.slideView(dy, anchorView);
        if (overlayView != null) {
            overlayView.setTranslationY(overlayView.getTranslationY() - consumed);
            ViewSlider.slideView(dy - consumed, overlayView);
        }
    }

    private boolean isOverlayHidden() {
        return overlayView != null && overlayView.getTranslationY() <= -overlayView.getMeasuredHeight();
    }

    private void cancelAnimations() {

        if (anchorView != null) {
            ViewSlider.cancelAnimation(anchorView);
        }

        if (overlayView != null) {
            ViewSlider.cancelAnimation(overlayView);
        }

        for (View v : otherViews) {
            if (v != null) {
                ViewSlider.cancelAnimation(v);
            }
        }
    }

}
