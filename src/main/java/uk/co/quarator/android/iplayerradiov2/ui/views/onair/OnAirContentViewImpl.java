/*
 * Scrollable content of the on-air screen: a hero synopsis cell with a parallax image, a track
 * list, a series list, more-episodes and clips modules, and a loading spinner. The getters return
 * child views cast to their interface types so a caller can fill them. showPromoLoading hides the
 * track list, more-episodes and clips views and then runs ViewUtils.fadeIn on the spinner.
 * showPromoContent only removes the spinner. A scroll listener moves the hero image container as
 * the page scrolls.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.onair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoViews;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ObservableScrollView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class OnAirContentViewImpl extends FrameLayout implements PromoViews {

	private final SynopsisView heroCellView;
	private final View loadingSpinner;
	private final View trackListView;
	private final View seriesListView;
	private final View moreEpisodesView;
	private final View clipsView;
	private final View heroParallaxContainer;


	public OnAirContentViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OnAirContentViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.on_air_content_view, this, true);
		heroParallaxContainer = findViewById(R.id.hero_cell_parallax_image_container);
		// Read once in pixels and captured by the scroll listener.
		final int stationTabHeight = getResources().getDimensionPixelSize(R.dimen.station_tab_height);
		final ObservableScrollView observableScrollView = (ObservableScrollView) findViewById(R.id.on_air_content_scroll_view);
		observableScrollView.addScrollListener(new ObservableScrollView.OnScrollListener() {
			@Override
			public void onScroll(int l, int scrollY, int oldl, int oldScrollY) {
				// Parallax: once scrolled past the station tabs, the hero image moves at three quarters of the scroll speed
				int clampedScrollY = Math.max(scrollY - stationTabHeight, 0);
				// With a 100 px tab height, scrollY 300 clamps to 200 and moves the image 150 px;
				// scrollY 80 clamps to 0, so the image stays still while the tabs scroll away.
				heroParallaxContainer.setTranslationY(clampedScrollY * 0.75f);
			}
		});

		heroCellView = (SynopsisView) findViewById(R.id.hero_cell);
		loadingSpinner = findViewById(R.id.loading_spinner);
		trackListView = findViewById(R.id.track_list_view);
		seriesListView = findViewById(R.id.series_list_view);
		moreEpisodesView = findViewById(R.id.more_episodes_module_list_view);
		clipsView = findViewById(R.id.clips_view);
	}

	@Override
	public SynopsisView getHeroCellView() {
		return heroCellView;
	}

	@Override
	public ModuleView getMoreEpisodesView() {
		// These casts hold only if the view with that id in the layout implements the interface;
		// otherwise they throw ClassCastException when the getter is called.
		return (ModuleView) moreEpisodesView;
	}

	@Override
	public ModuleView getClipsView() {
		return (ModuleView) clipsView;
	}

	@Override
	public TrackListView getTrackListView() {
		return (TrackListView) trackListView;
	}

	@Override
	public ModuleView getSeriesView() {
		return (ModuleView) seriesListView;
	}

	private void fadeOutLoadingSpinner() {
		ViewUtils.fadeIn(loadingSpinner);
	}

	@Override
	public void showPromoContent() {
		// The track list, more-episodes and clips views that showPromoLoading hid stay GONE; this
		// call does not show them again.
		loadingSpinner.setVisibility(GONE);
	}

	public void hideTrackList() {
		trackListView.setVisibility(GONE);
	}

	@Override
	public void showPromoLoading() {
		// The modules are hidden before the spinner appears, so the old content is not shown under
		// it.
		hideTrackList();
		moreEpisodesView.setVisibility(GONE);
		clipsView.setVisibility(GONE);
		fadeOutLoadingSpinner();
	}

}
