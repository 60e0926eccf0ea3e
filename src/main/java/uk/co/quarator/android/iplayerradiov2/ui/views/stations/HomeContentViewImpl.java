/*
 * Home screen content that keeps a horizontally paged carousel and a station dial in step through
 * one FlingScroller. Drags on the carousel reach the scroller through the animated driver and
 * drags on the dial through the direct driver. The scroller reports position, snap and settle back
 * through CarouselSliderAdapter, which moves both views, tracks the selected index and notifies
 * listeners. A pre-draw listener, registered only while attached, ticks the scroller and keeps the
 * carousel page width equal to this view's width. setItems must run before sliding works, because
 * it creates the adapters and the scroller; snapping to the last station swaps the programme views
 * for the local radio dial.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeLoader;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.ProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.StationListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Reloadable;
import uk.co.quarator.android.iplayerradiov2.ui.views.fling.FlingAnimationController;
import uk.co.quarator.android.iplayerradiov2.ui.views.fling.FlingScroller;

public final class HomeContentViewImpl extends RelativeLayout implements HomeStationsView {

    private final HorizontalWrappedListView carouselView;
    private final DialView dialView;
    private FlingScroller slider;
    private CarouselProgrammeViewImpl programmeView1;
    private CarouselProgrammeViewImpl programmeView2;
    private final CarouselProgrammeController programmeViews;
    private CarouselAdapter stationAdapter;
    private String stationInfo;
    private String programmeInfo;
    private VisibleStationListener visibleStationListener;
    private StationFocusListener focusListener;
    private int viewWidth;
    private ItemSelectedListener<HomeProgrammeCellView> lifecycleListener;
    private ProgrammeLoader imageProvider;
    private final LocalRadioDialView localRadioDialView;
    private int stationCount;
    /**
     * Kept in a field so onDetachedFromWindow removes the same instance that onAttachedToWindow
     * added.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            return onPreDrawUpdate();
        }
    };
    /**
     * -1 means no station chosen yet; setupNotchedSlider passes the value to the new scroller as
     * it is.
     */
    private int selectedIndex = -1;
    /**
     * True until a label is built with the longer hint text; setItems sets it again so each new
     * station list gets that hint once.
     */
    private boolean hintPending = true;

    public interface StationFocusListener {
        void onStationFocused(final int index);
    }

    public interface VisibleStationListener {
        void onVisibleStationChanged(final int index);
    }

    /**
     * Receives the scroller's callbacks and applies them to the carousel, the dial and the
     * listeners.
     */
    private class CarouselSliderAdapter implements FlingScroller.FlingListener {

        @Override
        public void onSettled() {
            invalidateViews();
        }

        @Override
        public void onSnapped(final int index) {
            if (focusListener != null) {
                focusListener.onStationFocused(index);
            }
            // With 10 stations only index 9 brings in the local radio dial.
            if (isLastStation(index)) {
                showLocalRadioDial();
            }

            // Colours only the station the scroller snapped to; onPositionChanged clears it again
            // as soon as the position moves.
            dialView.setColouredIndex(index);

        }

        @Override
        public void onPositionChanged(final double position) {
            float floatPosition = (float) position;
            // The position is in pages, so carousel and dial receive the same value and stay
            // aligned.
            carouselView.setPageOffset(floatPosition);
            dialView.setElementPosition(floatPosition);
            // Fires the visible-station listener only when the rounded index changes, not on every
            // position update.
            updateVisibleStation(floatPosition);
            dialView.clearColouredIndex();
        }

    }

    public HomeContentViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeContentViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflating first is required; every findViewById below looks inside this layout.
        LayoutInflater.from(context).inflate(R.layout.m_all_stations_content_view, this);

        carouselView = (HorizontalWrappedListView) findViewById(R.id.carousel_view);
        dialView = (DialView) findViewById(R.id.dial_view);
        // Also fills programmeView1 and programmeView2, which the play-click and show/hide methods
        // use directly.
        programmeViews = createProgrammeViews();
        localRadioDialView = (LocalRadioDialView) findViewById(R.id.find_local_station_progress_module);
    }

    private CarouselProgrammeController createProgrammeViews() {
        programmeView1 = (CarouselProgrammeViewImpl) findViewById(R.id.programme_view_1);
        programmeView2 = (CarouselProgrammeViewImpl) findViewById(R.id.programme_view_2);
        return new CarouselProgrammeController(programmeView1, programmeView2);
    }

    private boolean onPreDrawUpdate() {
        invalidateIfSliding();
        updatePageWidth();
        // Returning true lets the pending draw go ahead.
        return true;
    }

    @Override
    public ProgrammeView getProgrammeView() {
        return programmeViews;
    }

    @Override
    public void resetLocalRadio() {
        // Clears the description on every carousel page view created so far.
        carouselView.setAccessibilityLabel("");
        localRadioDialView.reset();
    }

    @Override
    public void hideLocalRadioDial() {
        getProgrammeView().show();
        localRadioDialView.animateOut();
    }

    private void updatePageWidth() {
        int w = getWidth();
        // Only on a change, because setPageWidth rebuilds every carousel page.
        if (w != viewWidth) {
            viewWidth = w;
            carouselView.setPageWidth(viewWidth);
        }
    }

    @Override
    public void setItems(final List<PageType> stations) {
        stationCount = stations.size();
        // A new adapter on every call; the stored lifecycle listener is applied so one set before
        // setItems still takes effect.
        stationAdapter = new CarouselAdapter(stations.size());
        stationAdapter.setListener(lifecycleListener);
        carouselView.setAdapter(stationAdapter);
        setDialAdapter(stations);
        // Builds a fresh scroller for the new page count and restores selectedIndex on it.
        setupNotchedSlider(stations.size());
        // A new station list earns the longer accessibility hint again.
        hintPending = true;
    }

    @Override
    public void clearStations() {
        invalidateViews();
    }

    private void setupNotchedSlider(final int numPages) {
        slider = new FlingScroller(new CarouselSliderAdapter(), numPages);
        FlingAnimationController controller = new FlingAnimationController(slider);
        // Both drivers come from one controller wrapping the same scroller, so a drag on either
        // view moves both.
        carouselView.setSliderMotionHandler(controller.getAnimatedDriver());
        dialView.setSliderMotionHandler(controller.getDirectDriver());
        slider.setPosition(selectedIndex);
    }

    private void setDialAdapter(final List<PageType> stations) {
        StationListAdapter adapter = createDialAdapter(stations);
        dialView.setAdapter(adapter);

        StationListAdapter colouredAdapter = createColouredDialAdapter(stations);
        dialView.setColouredAdapter(colouredAdapter);
    }

    private StationListAdapter createDialAdapter(final List<PageType> stations) {
        return new StationListAdapter(stations, new StationListAdapter.BitmapSource() {
            @Override
            public BitmapHolder getImage(final int index) {
                // imageProvider is read at call time, so setStationImageProvider must have run
                // before the dial requests an image.
                return imageProvider.loadPrimary(index, ValidityCheck.ALWAYS_VALID);
            }
        }, R.drawable.ic_local_radio_monochrome);
    }

    private StationListAdapter createColouredDialAdapter(final List<PageType> stations) {
        return new StationListAdapter(stations, new StationListAdapter.BitmapSource() {
            @Override
            public BitmapHolder getImage(final int index) {
                return imageProvider.loadSecondary(index, ValidityCheck.ALWAYS_VALID);
            }
        }, R.drawable.ic_local_radio_colour);
    }

    private void invalidateViews() {
        postInvalidate();
        carouselView.postInvalidate();
        dialView.postInvalidate();
    }

    private void invalidateIfSliding() {
        // Before setItems there is no scroller, so nothing is redrawn; afterwards redraws happen
        // only on frames where tick() returns true.
        if (slider != null && slider.tick()) {
            invalidateViews();
        }
    }

    @Override
    public void setCarouselViewLifecycleListener(final ItemSelectedListener<HomeProgrammeCellView> listener) {
        this.lifecycleListener = listener;
        // The listener is also stored so setItems can hand it to an adapter created later.
        if (stationAdapter != null) {
            stationAdapter.setListener(listener);
        }
    }

    @Override
    public void setOnStationClickListener(final StationListView.StationItemClickListener listener) {
        dialView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The dial position is passed on as the station index.
                listener.onStationClicked(position);
            }
        });
    }

    @Override
    public void setOnStationPlayClickListener(final StationListView.StationPlayClickListener listener) {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads selectedIndex at click time, so the play button always acts on the station
                // shown when tapped; both programme views share this listener.
                listener.onStationPlayClicked(selectedIndex);
            }
        };
        programmeView1.setOnPlayClickListener(clickListener);
        programmeView2.setOnPlayClickListener(clickListener);
    }

    @Override
    public void setStationImageProvider(final ProgrammeLoader loader) {
        this.imageProvider = loader;
    }

    private boolean isLastStation(final float position) {
        // Before setItems, stationCount is 0 and selectedIndex is -1, so this returns true and the
        // label comes from the local radio dial.
        return position == stationCount - 1;
    }

    @Override
    public void showLocalRadioFinding() {
        localRadioDialView.showFinding();
        updateAccessibilityLabel();
    }

    @Override
    public void showError() {
        localRadioDialView.hidePlayButton();
        updateAccessibilityLabel();
    }

    @Override
    public void showEmpty() {
        localRadioDialView.showNotFound();
        updateAccessibilityLabel();
    }

    @Override
    public void showLocalRadioFound(final String title) {
        localRadioDialView.setLocalRadioFoundState(title);
        updateAccessibilityLabel();
    }

    private void updateVisibleStation(final float floatPosition) {
        // Rounds to the nearest page and wraps: with 5 stations a position of 4.6 rounds to 5 and
        // 5 % 5 gives 0, the first station.
        int pageIndex = Math.round(floatPosition) % stationCount;
        if (pageIndex != selectedIndex) {
            selectStation(pageIndex);
        }
    }

    private void selectStation(final int pageIndex) {
        // Resets the programme views before the index changes, so the new station's content
        // replaces the old.
        programmeViews.resetView();
        selectedIndex = pageIndex;
        notifyVisibleStation(selectedIndex);
    }

    private void notifyVisibleStation(final int stationIndex) {
        if (visibleStationListener != null) {
            visibleStationListener.onVisibleStationChanged(stationIndex);
        }
    }

    @Override
    public void setVisibleStationChangedListener(final VisibleStationListener listener) {
        visibleStationListener = listener;
    }

    @Override
    public void setProgrammeInfoForAccessibility(final String programmeInfo) {
        this.programmeInfo = programmeInfo;
        updateAccessibilityLabel();
    }

    private void updateAccessibilityLabel() {
        final String hint;
        // Three cases: on the local radio station its own label; else the longer hint once per
        // list; else the plain station and programme text.
        if (isLastStation(selectedIndex)) {
            hint = localRadioDialView.getAccessibilityLabel();
        } else if (hintPending) {
            hint = getContext().getString(R.string.accessibility_dial_with_hint, stationInfo, programmeInfo);
            hintPending = false;
        } else {
            hint = getContext().getString(R.string.accessibility_dial, stationInfo, programmeInfo);
        }
        carouselView.setAccessibilityLabel(hint);
        // Focusing the carousel and sending a focus event makes accessibility services announce
        // the new label.
        carouselView.requestFocus();
        carouselView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public void setStationInfoForAccessibility(final String stationInfo) {
        this.stationInfo = stationInfo;
        updateAccessibilityLabel();
    }

    @Override
    public void setLocalRadioPlayClickListener(final TapListener listener) {
        localRadioDialView.setPlayClickListener(listener);
    }

    @Override
    public void showLocalRadioDial() {
        // Both programme views are hidden; hideLocalRadioDial shows them again through the
        // controller.
        programmeView1.hide();
        programmeView2.hide();
        localRadioDialView.animateIn();
    }

    @Override
    public void setStationFocusChangedListener(final StationFocusListener listener) {
        focusListener = listener;
    }

    /**
     * Updates the slider without animation; before setItems there is no slider yet, and the index
     * is applied when setupNotchedSlider runs. Another station swaps the programme views first, as
     * selectStation does, so the one showing the old station fades out.
     */
    @Override
    public void setSelected(final int index) {

        if (index != selectedIndex) {
            programmeViews.resetView();
        }
        selectedIndex = index;
        if (slider != null) {
            slider.setPosition(index);
        }
        // Applied even before setItems, unlike the scroller position.
        dialView.setColouredIndex(index);
    }

    @Override
    public void setSeeAllLocalRadioClickedListener(final Reloadable listener) {
        localRadioDialView.setSeeAllLocalRadioClickListener(listener);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scroller only advances while this view is attached and drawing.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
}
