/*
 * Module view that shows one row of track cards in a RecyclerView, with a show-all button, and
 * implements TrackListView. setTrackCount builds a new TrackListAdapter capped at the
 * max_tracklist_module_tracks integer and passes each row bind to the ItemControllerDelegate.
 * setTitle and updateOnAirStatus reach, through TrackListActions, the controllers of the rows
 * bound at the time of the call.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.TrackItemController;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class TrackListCollectionViewImpl extends RelativeLayout implements TrackListView {

	private final static String TAG = TrackListCollectionViewImpl.class.getSimpleName();

    private RecyclerView recyclerView;
	private ItemControllerDelegate itemControllerDelegate;
	private final int maxTracks;
	private TextView showAllButton;

	public TrackListCollectionViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrackListCollectionViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.m_track_list_collection_view, this, true);
        recyclerView = (RecyclerView)findViewById(R.id.track_list_recycler_view);

		maxTracks = getResources().getInteger(R.integer.max_tracklist_module_tracks);
		// The span count equals the row cap, so with the adapter limited to maxTracks every card
		// fits in one row; e.g. a cap of 4 with 10 tracks shows 4 cards side by side.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, maxTracks, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
		// setHasFixedSize lets the RecyclerView skip measuring itself again when the adapter
		// contents change, and turning off nested scrolling keeps it out of a parent's nested
		// scroll.
		recyclerView.setFocusableInTouchMode(false);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);

		showAllButton = (TextView)findViewById(R.id.show_all_button);
	}

	@Override
	public void setTitle(final String title) {
		// Only rows bound at this moment are updated; rows bound later do not get the title from
		// this call.
		TrackListActions.forEachItemController(recyclerView, new TrackListActions.ItemControllerCallback() {
			@Override
			public void onItemController(TrackItemController itemController) {
				itemController.setTitle(title);
			}
		});
	}

	@Override
    public void updateOnAirStatus(){
        TrackListActions.forEachItemController(recyclerView, new TrackListActions.ItemControllerCallback() {
			@Override
			public void onItemController(TrackItemController itemController) {
				itemController.updateOnAirStatus();
			}
		});
    }

	@Override
	public void setItemControllerDelegate(ItemControllerDelegate itemControllerDelegate){
		this.itemControllerDelegate = itemControllerDelegate;
	}

	@Override
	public void setTrackCount(int itemCount) {
		// The view fades in only when there is something to show; a count of zero leaves the
		// visibility unchanged.
		if (itemCount > 0) {
			ViewUtils.fadeIn(this);
		}

		// Each call makes a new adapter that replaces the old one, so all rows are created and
		// bound again.
		TrackListAdapter adapter = new TrackListAdapter(itemCount);
		adapter.setMaxItems(maxTracks);
		adapter.setItemBinder(new ItemEventListener<TrackListPresenter>() {
			@Override
			public void onItemEvent(TrackListPresenter itemController, int position) {
				// The delegate is read at bind time, so it may be set after setTrackCount, but
				// rows bound before it is set are skipped.
				if(itemControllerDelegate != null){
					itemControllerDelegate.onItemAction(itemController, position);
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}


	@Override
	public void setTrackListSeeAllPressedListener(SeeAllListener listener) {
		// Replaces any click listener set on the button before.
		showAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSeeAllPressed();
			}
		});
	}


	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

}
