/*
 * Static helpers for view animation and touch feedback. The fade helpers drive each view's
 * property animator toward alpha 0 or 1. crossFade runs two such fades together over 700 ms and
 * settles visibility when they finish. isTouchInside tests a touch against a view's vertical
 * extent, and setPressTint darkens an image while a finger is down.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import uk.co.quarator.android.iplayerradio.R;

public final class ViewUtils {

    private static final String TAG = "l";

    public static void fadeIn(View v) {
        // setListener replaces any listener set earlier on the view's animator, so the
        // one-argument forms pass null to clear it.
        fadeIn(v, (Animator.AnimatorListener) null);
    }

    /**
     * Visibility is set and alpha reset to 0 first, so the view starts transparent even if it was
     * hidden or partly faded.
     */
    public static void fadeIn(View v, Animator.AnimatorListener listener) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0);
        v.animate().alpha(1).setListener(listener);
    }

    public static void fadeOut(View v) {
        fadeOut(v, null);
    }

    /**
     * Only alpha changes here, so a faded-out view keeps its visibility and layout space unless
     * the listener changes them.
     */
    public static void fadeOut(View v, Animator.AnimatorListener listener) {
        v.setAlpha(1.0f);
        v.animate().alpha(0f).setListener(listener);
    }

    public static void animateOut(View v, Animator.AnimatorListener listener) {
        v.animate().alpha(0).setListener(listener);
    }

    public static void animateIn(View v, Animator.AnimatorListener listener) {
        v.animate().alpha(1).setListener(listener);
    }

    /**
     * Only the vertical axis is checked. The event's y is compared, exclusive at both ends, with
     * the view's top and bottom shifted by its translation, so the event must be in the same
     * coordinates as those bounds.
     */
    public static boolean isTouchInside(MotionEvent event, View view) {
        float y = event.getY();
        return (y > (view.getTop() + view.getTranslationY()) && (y < view.getBottom() + view.getTranslationY()));
    }

    /**
     * This method is meant to set a kind of "on-press" animation to ImageView items. Basically, it will set a tint
     * layer over the image until the user lifts the finger
     *
     * @param imageView the ImageView object where to set this tint filter
     */
    public static void setPressTint(final ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The tint goes on the current drawable at ACTION_DOWN and comes off at ACTION_UP.
                // Returning false leaves the touch for other handlers.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int color = imageView.getResources().getColor(R.color.black_opacity_50);
                        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        imageView.getDrawable().setColorFilter(colorFilter);
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        imageView.getDrawable().clearColorFilter();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Finds an ImageView by its resource ID and sets the press tint on it
     *
     * @param rootView  the root view where to make the search
     * @param viewResId the resource ID of the View object we'd like to find
     * @return the ImageView found
     */
    public static ImageView findImageView(View rootView, int viewResId) {
        // The cast throws ClassCastException if the view found is not an ImageView.
        ImageView view = (ImageView) rootView.findViewById(viewResId);
        setPressTint(view);
        return view;
    }

    public static void crossFade(final View outgoing, final View incoming) {
        crossFade(outgoing, incoming, View.GONE);
    }

    public static void crossFade(final View outgoing, final View incoming, final int finalVisibility) {
        long duration = 700;

        // Each view starts from its present alpha when visible and from 0 otherwise, and alphaBy
        // covers the gap. For example, an incoming view visible at 0.4 animates by 0.6 to reach 1.
        final float startAlpha = incoming.getVisibility() == View.VISIBLE ? incoming.getAlpha() : 0;
        incoming.setAlpha(startAlpha);
        incoming.animate().setDuration(duration).alphaBy(1 - startAlpha).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                incoming.setVisibility(View.VISIBLE);
                incoming.setAlpha(startAlpha);
            }

            // End and cancel both force full opacity, so an interrupted fade never leaves the
            // incoming view partly transparent.
            @Override
            public void onAnimationEnd(Animator animation) {
                incoming.setVisibility(View.VISIBLE);
                incoming.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                incoming.setVisibility(View.VISIBLE);
                incoming.setAlpha(1);
            }
        });
        final float outgoingStart = outgoing.getVisibility() == View.VISIBLE ? outgoing.getAlpha() : 0;
        outgoing.setAlpha(outgoingStart);
        outgoing.animate().alphaBy(-outgoingStart).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                outgoing.setVisibility(View.VISIBLE);
                outgoing.setAlpha(outgoingStart);
            }

            // The outgoing view ends at finalVisibility, which defaults to GONE. Its alpha is put
            // back to 1 so it shows fully the next time it is made visible.
            @Override
            public void onAnimationEnd(Animator arg0) {
                outgoing.setVisibility(View.GONE);
                outgoing.setVisibility(finalVisibility);
                outgoing.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                outgoing.setVisibility(View.GONE);
                outgoing.setVisibility(finalVisibility);
                outgoing.setAlpha(1);
            }
        });
    }
}
