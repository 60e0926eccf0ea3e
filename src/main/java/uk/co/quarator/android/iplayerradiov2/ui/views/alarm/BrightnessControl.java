/*
 * A horizontal seek bar that dims the screen by setting the alpha of a separate cover view, plus
 * animated showing and hiding of the control itself. Moving the bar turns progress into a 0–1
 * brightness, and applyDimAlpha sets the cover's alpha to its complement. setDimCover attaches the
 * cover and applies the current value straight away.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class BrightnessControl extends LinearLayout {

    private View dimCover;
    /**
     * -1 means not set yet. It gives a dim alpha of 2, which the range check in applyDimAlpha
     * rejects, so attaching a cover before the bar moves leaves the cover's alpha unchanged.
     */
    private float brightness = -1;

    public BrightnessControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.brightness_control, this, true);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 25 of max 100 gives brightness 0.25 and a cover alpha of 0.75.
                brightness = (float) progress/ (float) seekBar.getMax();
                applyDimAlpha();
            }
        });

    }

    public void setDimCover(View dimView) {
        dimCover = dimView;
        applyDimAlpha();
    }

    private void applyDimAlpha() {
        float dimAlpha = 1-brightness;
        if (dimCover != null && dimAlpha >= 0 && dimAlpha <= 1) {
            dimCover.setAlpha(dimAlpha);
        }
    }

    public void setControlVisible(boolean visible) {

        if (visible) {
            ViewUtils.animateIn(this, null);
            setVisibility(View.VISIBLE);
        } else {
            ViewUtils.animateOut(this, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Made INVISIBLE only after the exit animation ends, so the animation plays
                    // out and the control keeps its layout space.
                    setVisibility(View.INVISIBLE);
                }
            });
        }

    }


}
