/*
 * Inflates the scrolling content of an on-demand episode page and returns its child views through
 * the ProgrammePageViews getters: hero cell, track list, series, clips and more-episodes modules.
 * The constructor sets up a parallax effect, so the hero image container moves down by part of
 * each scroll and seems to move more slowly than the content. showProgrammePage shows the clips
 * and more-episodes modules, and hideProgrammePage only hides the loading spinner.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page.ProgrammePageViews;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.AnimationHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ObservableScrollView;

public class EpisodeContentViewImpl extends FrameLayout implements ProgrammePageViews {

	private SynopsisView heroCellView;
	private TrackListView trackListView;
	private final ModuleView seriesView;
	private ProgressBar loadingSpinner;
    private ModuleView clipsView;
	private ModuleView moreEpisodesView;

    AnimationHelper parallaxHelper;

	public EpisodeContentViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EpisodeContentViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context)
				.inflate(R.layout.episode_content_view, this, true);

        View parallaxImageContainer = findViewById(R.id.hero_cell_parallax_image_container);

        // The cast requires the layout to declare this id as an ObservableScrollView; otherwise
        // construction throws ClassCastException.
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.on_demand_episode_content_scroll_view);
        scrollView.addScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                final float multiplier = 0.75f;
                // Negative scroll values, such as those from overscroll, are clamped to zero, so
                // the image never moves above its resting place.
                scrollY = Math.max(scrollY, 0);
                // The image moves down by 75% of the scroll and so rises on screen at a quarter of
                // the content speed; for example, scrollY 200 gives a translation of 150, a net
                // upward shift of 50.
                parallaxImageContainer.setTranslationY(scrollY * multiplier);
            }
        });

        heroCellView = (SynopsisView) findViewById(R.id.on_demand_programme_view);
        loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
        trackListView = (TrackListView) findViewById(R.id.track_list_view);
        seriesView = (ModuleView) findViewById(R.id.series_list_view);
        clipsView = (ModuleView) findViewById(R.id.clips_view);
        moreEpisodesView = (ModuleView) findViewById(R.id.more_episodes_module_list_view);
        parallaxHelper = new AnimationHelper();
	}

    @Override
	public SynopsisView getHeroCellView() {
		return heroCellView;
	}

	@Override
	public TrackListView getTrackListView() {
		return trackListView;
	}

	@Override
	public ModuleView getSeriesView() {
		return seriesView;
	}

	@Override
	public ModuleView getMoreEpisodesView() {
		return moreEpisodesView;
	}

    @Override
    public ModuleView getClipsView() {
        return clipsView;
    }

    @Override
	public void showProgrammePage() {
        clipsView.showModule();
        moreEpisodesView.showModule();
	}

	@Override
	public void hideProgrammePage() {
		loadingSpinner.setVisibility(View.GONE);
	}

}
