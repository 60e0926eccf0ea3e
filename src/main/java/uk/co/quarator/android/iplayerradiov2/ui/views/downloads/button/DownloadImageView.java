/*
 * Shows a download button's state by switching between an icon view and a percentage text view,
 * both supplied by the caller. setState records the new state and then either swaps the two views
 * at once or cross-fades them. The text view is shown only for IN_PROGRESS; every other state
 * shows the icon view, with a drawable chosen by getIconResource. setProgress writes the
 * percentage text whatever the state, so it can update text that is currently hidden.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class DownloadImageView {

    private final int animationDuration = 300;
    private Context context;
    private AppCompatImageView iconView;
    private TextView textView;
    /**
     * Starts as UNSET, so the first setState call with any other state is applied.
     */
    ButtonState state = ButtonState.UNSET;

    public enum ButtonState {
        UNSET,
        DOWNLOAD,
        IN_PROGRESS,
        DOWNLOADED,
        ERROR,
        DELETE_DOWNLOAD
    }

    public DownloadImageView(Context context, AppCompatImageView iconView, TextView textView) {
        this.context = context;
        this.iconView = iconView;
        this.textView = textView;
    }

            public void setProgress(float progress) {
                // Progress is a fraction and the cast truncates, so 0.456 becomes 45.
                int percentageProgress = (int) (progress * 100);
                // Progress above 1.0 is ignored and the previous text stays, while exactly 1.0
                // shows 100.
                if (percentageProgress > 100) {
                    return;
                }
                String text = context.getResources().getString(R.string.percentage, percentageProgress);
                textView.setText(text);
            }

    public void setState(ButtonState newState, boolean animate) {
        ButtonState from = state;
        // Setting the current state again does nothing, so a running fade is not restarted.
        if (newState == from) {
            return;
        }
        this.state = newState;
        if (animate) {
            animateStateChange(newState, from);
        } else {
            showStateWithoutAnimation(newState);
        }
    }

    private void showStateWithoutAnimation(ButtonState newState) {
        // Cancelling the views' animators makes any pending fade's listener mark itself cancelled,
        // so its end handler skips the swap; alpha is then reset because a cut-off fade can leave
        // a view partly transparent.
        textView.animate().cancel();
        textView.setAlpha(1f);
        iconView.animate().cancel();
        iconView.setAlpha(1f);

        if (newState == ButtonState.IN_PROGRESS) {
            iconView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(getIconResource(newState));
            iconView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }
    }

    private void animateStateChange(final ButtonState newState, final ButtonState from) {
        textView.animate().cancel();
        iconView.animate().cancel();

        // When both states use the icon, for example DOWNLOAD to DOWNLOADED, fromView and toView
        // are the same icon view: it fades out, gets its new drawable, then fades back in.
        final View fromView = from == ButtonState.IN_PROGRESS ? textView : iconView;
        final View toView = newState == ButtonState.IN_PROGRESS ? textView : iconView;

        fromView.animate().alpha(0).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
                    // onAnimationEnd also runs after a cancel, so this flag keeps a cancelled
                    // fade-out from swapping the views.
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!cancelled) {
                            fromView.setVisibility(View.INVISIBLE);
                            // Restoring full alpha on the hidden view means it is opaque when it
                            // is next made visible, whichever path shows it.
                            fromView.setAlpha(1);
                            if (newState != ButtonState.IN_PROGRESS) {
                                iconView.setImageResource(getIconResource(newState));
                            }
                            toView.setAlpha(0f);
                            toView.setVisibility(View.VISIBLE);
                            // A ViewPropertyAnimator keeps its listener between animations on the
                            // same view, so clearing it stops the end of this fade-in from running
                            // the swap again.
                            toView.animate().alpha(1f)
                                    .setDuration(animationDuration)
                                    .setListener(null).start();
                        }
                    }
                }
        ).start();
    }

    private int getIconResource(ButtonState newState) {
        int iconRes;
        switch (newState) {
            case DELETE_DOWNLOAD:
                iconRes = R.drawable.ic_vector_remove;
                break;
            case DOWNLOADED:
                iconRes = R.drawable.ic_vector_success;
                break;
            case ERROR:
                iconRes = R.drawable.ic_vector_error;
                break;
            // UNSET, DOWNLOAD and IN_PROGRESS all get the add-download icon; the callers shown
            // here never ask for IN_PROGRESS.
            default:
                iconRes = R.drawable.ic_vector_download_add;
                break;
        }
        return iconRes;
    }
}
