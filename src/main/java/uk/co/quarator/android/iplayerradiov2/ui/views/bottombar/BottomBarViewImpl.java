/*
 * Holds the programme detail view in a frame at the bottom of the screen and controls how the bar
 * first appears. The bar is made invisible in the constructor; show makes it visible at once,
 * while showAnimated also fades it in and slides it up. Both methods act only while the bar is not
 * yet visible, so repeated calls do nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerControlsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;

/**
 * Bottom bar hosting the programme detail view. It starts invisible until show or showAnimated is called.
 */
public final class BottomBarViewImpl extends FrameLayout implements PlayerControlsView {
    /**
     * Looked up once after inflation and handed out unchanged by getPACView.
     */
    private ProgrammeDetailView pacView;

    /**
     * Passes null attributes and style 0, so the bar is configured only by its inflated layout.
     */
    public BottomBarViewImpl(Context context) {
        this(context, null, 0);
    }

    public BottomBarViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_top_level_container_bottom_bar, this, true);
        pacView = (ProgrammeDetailView) findViewById(R.id.pac_view);
        setVisibility(INVISIBLE);
    }

    @Override
    public ProgrammeDetailView getPACView() {
        return pacView;
    }

    @Override
    public void show() {
        // The check makes a second call a no-op, so a visible bar is never reset.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    private void startEnterAnimation() {
        startAnimation(createAnimationSet());
    }

    private AnimationSet createAnimationSet() {
        final AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
        // Starts half the bar's own height below its final place and ends at its layout position;
        // a 100 px tall bar starts 50 px lower.
        final TranslateAnimation slideAnimation = createSlideAnimation(0, 0, 0.5f, 0);

        // The shared interpolator and the set's 350 ms duration apply to both the fade and the
        // slide, so they run together and finish at the same time.
        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(fadeAnimation);
        set.addAnimation(slideAnimation);
        set.setDuration(350);

        return set;
    }

    @Override
    public void showAnimated() {
        // showAnimated only acts when the bar is not visible. It then makes the bar visible and plays the
        // enter animation.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            startEnterAnimation();
        }
    }

    private static TranslateAnimation createSlideAnimation(float fromX, float toX, float fromY, float toY) {
        // RELATIVE_TO_SELF makes every value a fraction of the view's own width or height rather
        // than a pixel count.
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    @Override
    public void setIsLive(boolean isLive) {
    }
}
