package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.station.schedule.StationScheduleItemController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;

/**
 * Lists a station's broadcasts in a RecyclerView whose direction is read from the view's
 * attributes. setBroadcastStartDates installs a StationScheduleAdapter sized to the number of
 * dates. Centering scrolls a chosen item to the middle of the list, and when the view has no size
 * yet it registers a pre-draw listener instead. centerPosition remembers the requested item, with
 * -1 meaning none, and restoring saved state clears it. updateProgress passes playback progress to
 * the controllers of the item views that are currently bound.
 */
public final class StationScheduleListView extends RecyclerView implements uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.StationScheduleView {
    private static final String TAG = StationScheduleListView.class.getSimpleName();
    /**
     * The same callback object is given to every adapter this view creates.
     */
    private final ScheduleAdapterCallback scrollListener = new ListAdapterCallback(this);
    private final LinearLayoutManager layoutManager;
    /**
     * Registered only when centering is asked for before layout; detaching removes it.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new CenterOnPreDrawListener(this);
    private final int orientation;
    ItemEventListener<uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.StationScheduleItemView> viewCreatedListener;
    /**
     * -1 means no item has been chosen for centering.
     */
    int centerPosition = -1;
    private StationScheduleAdapter adapter;

    public StationScheduleListView(Context context) {
        this(context, null);
    }

    public StationScheduleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationScheduleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        orientation = OrientationHelper.getOrientation(context, attrs);
        layoutManager = new LinearLayoutManager(context, orientation, false);
        setLayoutManager(layoutManager);
        // ViewGroups skip their own drawing by default; this makes the list draw itself.
        setWillNotDraw(false);
    }

    @Override
    public void setCurrentViewAtCenter(int episodePagerPosition) {
        // Replaces any earlier request, unlike setInitialEpisodePosition, which keeps an existing
        // one.
        centerPosition = episodePagerPosition;
        setBroadcastViewAtCenter(centerPosition);
    }

    // Centering needs the list's size, so it waits for the next pre-draw until laid out
    private void setBroadcastViewAtCenter(int playedItemPosition) {
        if (hasSize()) {
            setInitialBroadcastIndexAtCenter(playedItemPosition);
        } else {
            // Without a width and height the centering offset cannot be worked out, so it waits
            // for the pre-draw pass.
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    final boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    final void setInitialBroadcastIndexAtCenter(int playedItemPosition) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            setInitialBroadcastIndexAtCenterVertical(playedItemPosition);
        } else {
            setInitialBroadcastIndexAtCenterHorizontal(playedItemPosition);
        }
    }

    final boolean hasCenterPosition() {
        return centerPosition != -1;
    }

    private void setInitialBroadcastIndexAtCenterHorizontal(int index) {
        int listWidth = getWidth();
        int cellWidth = StationScheduleAdapter.getCellWidth(getContext());
        // With a list width of 1080 and a cell width of 300 the offset is 540 - 150 = 390, so the
        // cell spans 390 to 690, around the middle; padding is not taken off here.
        int offset = (listWidth / 2) - (cellWidth / 2);

        layoutManager.scrollToPositionWithOffset(index, offset);
    }

    private void setInitialBroadcastIndexAtCenterVertical(int index) {
        // Vertical centering takes the padding off first: a height of 1000 with 100 of total
        // padding and a cell of 200 gives 450 - 100 = 350.
        int listHeight = getHeight() - (getPaddingTop() + getPaddingBottom());
        int cellHeight = StationScheduleAdapter.getCellHeight(getContext());
        int offset = (listHeight / 2) - (cellHeight / 2);

        layoutManager.scrollToPositionWithOffset(index, offset);
    }

    @Override
    public void setBroadcastStartDates(Date[] dates) {
        // Only the number of dates is used, and the new adapter replaces any previous one.
        adapter = new StationScheduleAdapter(dates.length, scrollListener);
        setAdapter(adapter);
    }

    @Override
    public void setViewCreatedListener(ItemEventListener<uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.StationScheduleItemView> viewCreatedListener) {
        this.viewCreatedListener = viewCreatedListener;
    }

    public void setInitialEpisodePosition(int episodePosition) {
        // Only the first value is kept; later calls re-center on the stored position, not on their
        // argument.
        if (centerPosition == -1) {
            centerPosition = episodePosition;
        }
        setBroadcastViewAtCenter(centerPosition);
    }

    @Override
    public void updateProgress(PlayableId id, Progress progress) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Returns null for positions that are not laid out, so off-screen items get no
                // update here.
                StationScheduleViewHolder holder = (StationScheduleViewHolder) findViewHolderForAdapterPosition(i);
                if (holder != null && holder.getItemView() != null) {
                    Object controller = holder.getItemView().getController();
                    // Controllers of other types are skipped.
                    if (controller instanceof StationScheduleItemController) {
                        ((StationScheduleItemController) controller).updateProgress(id, progress);
                    }
                }

            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // After saved state is restored, the stored center request is dropped, so a later
        // setInitialEpisodePosition takes its own argument.
        if (state != null) {
            centerPosition = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending pre-draw listener so centering does not run on a detached view.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

}
