package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import uk.co.quarator.android.iplayerradio.R;

/**
 * ViewSlider controls sliding and animating the hiding and showing of a view
 */
public class ViewSlider {

    private View view;

    /**
     * @param viewToAnimate The view intended to be hidden & shown
     */
    public ViewSlider(View viewToAnimate) {
        this.view = viewToAnimate;
    }

    /**
     * Slide the view up by the supplied amount
     * @param scrollY The nPx you wish to slide up (positive) or down (negative)
     * @return The nPx the view actually moved up by
     */
    public int slideBy(int scrollY){
        return slideView(scrollY,view);
    }

    /**
     * Animate the view back into its resting position
     *
     */
    public void show(){
        animateShow(view,300);
    }

    //---------------------------------------------- static methods

    public static int slideView(int scrollY, View view){
        if(scrollY == 0) {
            return 0;
        }

        // Cancelling a running show animation triggers its cancel handler, which resets the
        // translation to 0 before the new offset is read.
        cancelAnimation(view);

        final float currentTranslationY = view.getTranslationY();

        final int navHeight = view.getMeasuredHeight();

        // Positive scroll moves the view up, but no further than its measured height. Example:
        // height 100, translation -80 and scroll 50 gives -100 and returns 20.
        if (scrollY > 0) {
            // slide up, at most by the view's height
            if (currentTranslationY <= -navHeight) {
                // already off
                scrollY = 0;
            } else {
                final int newTranslationY = Math.max((int) (currentTranslationY - scrollY), -navHeight);
                scrollY = (int) (newTranslationY - currentTranslationY);
                view.setTranslationY(newTranslationY);
                return -scrollY;
            }
        }
        // Negative scroll moves the view down, but never below its resting position of 0; the
        // return value is the distance actually moved, negative here.
        if (scrollY < 0) {
            // slide back down, at most to its resting position
            final int newTranslationY = Math.min((int) (currentTranslationY - scrollY), 0);
            scrollY = (int) (newTranslationY - currentTranslationY);
            view.setTranslationY(newTranslationY);
        }
        return -scrollY;
    }

    public static void animateShow(final View view, final long duration){
        // The tag marks a running animation, so a second call during one is ignored.
        if(!isAnimating(view)){
            final ViewPropertyAnimator animator = view.animate();
            animator.setDuration(duration);
            animator.translationY(0);
            animator.setInterpolator(new DecelerateInterpolator(1.3f));
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // End and cancel both restore the fully shown state and clear the tag, so
                    // later calls can animate again.
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1);
                    view.setTranslationY(0);
                    view.setTag(R.id.hide_sub_nav_animation_tag, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1);
                    view.setTranslationY(0);
                    view.setTag(R.id.hide_sub_nav_animation_tag, null);
                }
            });
            view.setTag(R.id.hide_sub_nav_animation_tag, animator);
            animator.start();
        }
    }

    private static boolean isAnimating(View view){
        return view.getTag(R.id.hide_sub_nav_animation_tag)!=null;
    }

    public static void cancelAnimation(View view){
        final Object animationObject = view.getTag(R.id.hide_sub_nav_animation_tag);
        if(animationObject!=null && animationObject instanceof ViewPropertyAnimator) {
            final ViewPropertyAnimator animator = (ViewPropertyAnimator) animationObject;
            animator.cancel();
        }
    }

}
