/*
 * Shows three lines of text (top, bottom primary and bottom secondary) from an inflated layout and
 * builds its content description from the top and primary lines. isEmpty records whether clearText
 * has run since the last fadeInIfCleared, so the fade-in plays only once after each clear. dimText
 * and undimText animate the alpha of all three lines over 300 ms.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacTextView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PacProgrammeContainerViewImpl extends RelativeLayout implements PacTextView {

    private TextView topTextView;
    private TextView bottomTextPrimaryView;
    private TextView bottomTextSecondaryView;

    private View[] textViews;
    /**
     * Starts true so the first fadeInIfCleared fades the view in.
     */
    private boolean isEmpty = true;

    public PacProgrammeContainerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PacProgrammeContainerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.programme_info, this, true);

        topTextView = (TextView) findViewById(R.id.top_line_text_view);
        bottomTextPrimaryView = (TextView) findViewById(R.id.bottom_line_primary_text_view);
        bottomTextSecondaryView = (TextView) findViewById(R.id.bottom_line_secondary_text_view);

        // The three lines that setTextViewsAlpha animates together.
        this.textViews = new View[] {topTextView, bottomTextPrimaryView, bottomTextSecondaryView};
    }

    @Override
    public void setBottomTextSecondary(String programmeTitleSubtitle) {
        bottomTextSecondaryView.setText(programmeTitleSubtitle);
    }

    @Override
    public void setBottomTextPrimary(String stationTitle) {
        bottomTextPrimaryView.setText(stationTitle);
    }

    @Override
    public void setTopText(String dockInfoLabelText) {
        topTextView.setText(dockInfoLabelText);
    }

    @SuppressLint("GetContentDescriptionOverride")
    @Override
    public CharSequence getContentDescription() {
        // Built fresh on each call from the top and primary lines; the secondary line is not
        // included.
        return getContext().getString(R.string.dock_info, topTextView.getText(), bottomTextPrimaryView.getText());
    }

    @Override
    public void dimText() {
        // Dims the text to 0.7 alpha rather than hiding it.
        setTextViewsAlpha(0.7f);
    }

    @Override
    public void undimText() {
        // Restores full opacity with the same 300 ms animation.
        setTextViewsAlpha(1);
    }

    @Override
    public void clearText() {
        // Clears all three lines and marks the view empty, so the next fadeInIfCleared fades it in
        // again.
        setTopText("");
        setBottomTextPrimary("");
        setBottomTextSecondary("");
        isEmpty = true;
        // The dock_empty description is set while the lines are empty.
        setContentDescription(getContext().getString(R.string.dock_empty));
    }

    @Override
    public void fadeInIfCleared() {
        // Clears the flag before fading, so further calls do nothing until clearText runs again.
        if (isEmpty) {
            isEmpty = false;
            ViewUtils.fadeIn(this);
        }
    }

    // Animates each text view to the alpha and pins it there when the animation ends or is cancelled.
    private void setTextViewsAlpha(final float alpha) {
        for (final View textView : textViews) {
            final ViewPropertyAnimator animator = textView.animate().alpha(alpha).setDuration(300);
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // If a newer dim or undim cancels this animation partway, the view is still
                    // left at this call's alpha.
                    textView.setAlpha(alpha);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // view.animate() returns the same animator for this view each time, so the
                    // listener is removed here to keep it from firing for later animations.
                    animator.setListener(null);
                    textView.setAlpha(alpha);
                }
            });
        }
    }

}
