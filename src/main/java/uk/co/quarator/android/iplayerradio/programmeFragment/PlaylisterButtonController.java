/*
 * Drives a four-state add-to-playlist button (add, adding, added, error) inside a content view. A
 * click on the add or error view calls addTrack, which asks the registered OnAddTrackListener for
 * a request id and moves to ADDING when it is non-negative. The owner later calls onTrackAdded or
 * onTrackAddError to finish the request. Each state maps to an index into mButtonViews handed to
 * ButtonHelper, and setRootView can rebind to a new view hierarchy while keeping the current
 * state.
 */
package uk.co.quarator.android.iplayerradio.programmeFragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradio.ButtonHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class PlaylisterButtonController {
    private String mRecordId;
    private String mSegmentEventPid;
    private String mStationId;

    private ViewGroup mContentView;
    private ImageView mAddButton;
    private ProgressBar mAddingImage;
    private ImageView mAddedImage;
    private ImageView mErrorImage;
    private View[] mButtonViews;
    private PlaylisterButtonState mButtonState;
    private StatsManager mStatsManager;
    /**
     * Holds the id returned by the last listener call; a negative value means the listener refused
     * the request.
     */
    private int mAddRequestId = 0;

    enum PlaylisterButtonState {
        ADD, ADDING, ADDED, ERROR
    }

    public interface OnAddTrackListener {
        /**
         * Called when the user wants to add a segment to the playlister.
         * @return a request ID if it was successful (greater-than or equal to zero),
         * or a negative number if it wasn't
         */
        int addTrack(String recordId, String segmentEventPid, Rect sourceRect);
    }

    /**
     * Must be set before any click reaches addTrack, which calls it without a null check.
     */
    private OnAddTrackListener mOnTrackAddListener = null;

    public PlaylisterButtonController(ViewGroup contentView, String recordId, String segmentEventPid, String stationId) {
        mRecordId = recordId;
        mSegmentEventPid = segmentEventPid;
        mStationId = stationId;

        // Set before setRootView so that its closing updateButtonState call has a state to show.
        mButtonState = PlaylisterButtonState.ADD;
        setRootView(contentView);
        mStatsManager = StatsManager.getInstance(contentView.getContext().getApplicationContext());
    }

    public void setOnAddTrackListener(OnAddTrackListener onAddTrackListener) {
        mOnTrackAddListener = onAddTrackListener;
    }

    /**
     * Records a user action whose counter name is the station's simulcast page string formatted
     * with mStationId; it is called only from onTrackAdded, so only completed adds are counted.
     */
    private void trackClickAction() {
        Context context = mAddButton.getContext();
        final String counterName = context.getString(R.string.radio_simulcast_page, mStationId);
        final String actionType = context.getString(R.string.action_click);
        final String actionName = context.getString(R.string.click_add_to_playlister);

        mStatsManager.trackUserAction(counterName, actionType, actionName);
    }

    /**
     * Called by the owner when the add request succeeds; reports the click to stats, then animates
     * to the added view.
     */
    public void onTrackAdded() {
        mButtonState = PlaylisterButtonState.ADDED;
        trackClickAction();
        updateButtonState(mButtonState, true);
    }

    /**
     * Leaves the button in ERROR, where the error view's click listener allows a retry through
     * addTrack.
     */
    public void onTrackAddError() {
        mButtonState = PlaylisterButtonState.ERROR;
        updateButtonState(mButtonState, true);
    }

    /**
     * The number passed is the position in mButtonViews: 0 add button, 1 spinner, 2 added image, 3
     * error image, so the array order built in setRootView must match these numbers.
     */
    public void updateButtonState(PlaylisterButtonState buttonState, boolean animate) {
        switch (buttonState) {
            case ADD:
                ButtonHelper.updateButtonState(mButtonViews, 0, animate);
                break;
            case ADDING:
                ButtonHelper.updateButtonState(mButtonViews, 1, animate);
                break;
            case ADDED:
                ButtonHelper.updateButtonState(mButtonViews, 2, animate);
                break;
            case ERROR:
                ButtonHelper.updateButtonState(mButtonViews, 3, animate);
                break;
        }
    }

    public String getRecordId() {
        return mRecordId;
    }

    public void addTrack(String recordId, String segmentEventPid) {
        // Only ADD and ERROR accept a request, so taps while ADDING or after ADDED do nothing.
        if (mButtonState == PlaylisterButtonState.ADD || mButtonState == PlaylisterButtonState.ERROR) {
            Rect rect = new Rect();
            // The content view's visible area in screen coordinates is passed to the listener as
            // the source rect.
            mContentView.getGlobalVisibleRect(rect);
            mAddRequestId = mOnTrackAddListener.addTrack(recordId, segmentEventPid, rect);
            // A negative id such as -1 leaves the state at ADD or ERROR, so the user can tap
            // again.
            if (mAddRequestId >= 0) {
                mButtonState = PlaylisterButtonState.ADDING;
                updateButtonState(mButtonState, true);
            }
        }
    }

    /**
     * Always adds the record and segment ids given at construction.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addTrack(mRecordId, mSegmentEventPid);
        }
    };

    public void setRootView(ViewGroup root) {
        mContentView = root;
        mAddButton = (ImageView)mContentView.findViewById(R.id.add);
        mAddingImage = (ProgressBar)mContentView.findViewById(R.id.adding);
        mAddedImage = (ImageView)mContentView.findViewById(R.id.added);
        mErrorImage = (ImageView)mContentView.findViewById(R.id.error);

        // mutate gives the spinner its own drawable state, so the orange multiply filter below
        // does not tint other progress bars sharing the same drawable; the mutated copy is set
        // back before the filter is applied.
        Drawable indeterminateDrawable = mAddingImage.getIndeterminateDrawable().mutate();
        mAddingImage.setIndeterminateDrawable(indeterminateDrawable);
        mAddingImage.getIndeterminateDrawable().setColorFilter(0xFFFF832B, PorterDuff.Mode.MULTIPLY);

        mButtonViews = new View[]{ mAddButton, mAddingImage, mAddedImage, mErrorImage };

        mAddButton.setOnClickListener(mClickListener);
        mErrorImage.setOnClickListener(mClickListener);
        // Re-applies the current state without animation so a rebound view shows it at once.
        updateButtonState(mButtonState, false);
    }
}
