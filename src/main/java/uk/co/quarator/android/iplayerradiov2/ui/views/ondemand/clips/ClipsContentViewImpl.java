/*
 * Holds the parts of a clips screen: a clip detail view, a clips-from view, a clips list and a
 * loading spinner. Callers get these parts through getters, while this class controls their
 * visibility. The clips list and the clips-from section are revealed separately but hidden
 * together. The spinner methods let ClipViewImpl switch between loading, content and error states.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips.ClipDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips.ClipsContentView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeListeners;
import uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips.programme.ClipDetailViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class ClipsContentViewImpl extends FrameLayout implements ClipsContentView {

    private final ClipDetailViewImpl clipDetailView;
    private final ClipsFromViewImpl clipsFromView;
    private final ClipsView clipsView;
    private final ProgressBar loadingSpinner;
    private final View clipsViewContainer;
    Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ClipsContentViewImpl(Context context) {
        this(context, null);
    }

    public ClipsContentViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipsContentViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.clip_content_view, this, true);
        clipDetailView = (ClipDetailViewImpl) findViewById(R.id.on_demand_programme_view);
        clipsFromView = (ClipsFromViewImpl) findViewById(R.id.clip_from_view);
        clipsView = (ClipsView) findViewById(R.id.clips_view);
        // The clips list is typed as the ClipsView interface for callers and kept again as a plain
        // View for visibility and fading. Both fields refer to the same object.
        clipsViewContainer = (View) clipsView;
        loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
    }

    @Override public void showClipsFrom() {
        clipsFromView.setVisibility(View.VISIBLE);
        ViewUtils.fadeIn(clipsFromView);
    }

    @Override public ClipDetailView getClipDetailView() {
        return clipDetailView;
    }

    @Override public ClipsView getClipsView() {
        return clipsView;
    }

    @Override public ProgrammeListeners getClipsFromView() {
        return clipsFromView;
    }

    @Override public void showClips() {
        clipsViewContainer.setVisibility(View.VISIBLE);
        ViewUtils.fadeIn(clipsViewContainer);
    }

    @Override public void hideClipsAndFrom() {
        // Both sections are hidden with GONE and no fade, so they drop out of the layout at once.
        clipsViewContainer.setVisibility(View.GONE);
        clipsFromView.setVisibility(View.GONE);
    }

    @Override public void showSpinner() {
        // Visibility is set only when needed, but the alpha is reset to 0 on every call. So
        // calling showSpinner while the spinner is already showing makes it blink out and fade
        // back in.
        if (loadingSpinner.getVisibility() != View.VISIBLE) {
            loadingSpinner.setVisibility(View.VISIBLE);

        }
        loadingSpinner.setAlpha(0);
        loadingSpinner.animate().alpha(1);
    }

    @Override public void hideSpinner() {
        ViewUtils.fadeOut(loadingSpinner);
    }

}
