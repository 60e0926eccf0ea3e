/*
 * Feeds a schedule's list of broadcasts into a scrollable list view, with one cell per broadcast
 * index. Once bindView attaches the view, the bind listener fills cells on demand from whichever
 * BroadcastsList setBroadcasts last stored. Scrolling posts the page index on the message bus.
 * scrollToDate centres the broadcast that contains a given instant, and onPlayableUpdated redraws
 * cells whose episode matches or which are live.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class CarouselController extends BaseViewController {
	
	private static final String TAG = "c";
	
	private final CellBinder<Broadcast> binder;
	private BroadcastsList broadcasts;
	private MessageHandler messageBus;



	public CarouselController(final Dependencies dependencies,
			CellBinder<Broadcast> binder,
			final MessageHandler messageBus) {

		super(dependencies);
		this.binder = binder;
		this.messageBus = messageBus;
	}

	@Override
	public void onViewInflated(final Object view) {
		bindView((ScrollableListView) view);
	}

	/**
	 * Calls the base onViewInflated first so that getView returns this view for the casts below;
	 * the item count is pushed here only if broadcasts arrived before the view did.
	 */
	public void bindView(final ScrollableListView view) {
		super.onViewInflated(view);

		((ScrollableListView) getView()).setOnBindViewListener(new PagedListView.BindViewListener<ListScreenView>() {
			@Override
			public void onBindView(final ListScreenView cell, ListPositionView position) {
			    // The slot's position is the broadcast index.
			    int index = position.getPosition();
				// Cells outside 0..count-1, and any cell bound before a list is set, are left
				// untouched.
				if (broadcasts != null &&
                    (broadcasts.getBroadcastsCount() > (index)) &&
                    (index >= 0)) {
				    Broadcast broadcast = broadcasts.getBroadcast(index);
                    cell.setH1(broadcast.getDisplayTitle());
                    cell.setH2(broadcast.getDisplaySubtitle());
				    // Titles are set before the binder runs, and the binder receives the same
				    // broadcast and position.
				    binder.bind(cell, broadcasts.getBroadcast(index), position);
				}
			}
		});


		if (broadcasts != null) {
			((ScrollableListView) getView()).setCurrentCount(broadcasts.getBroadcastsCount());
		}

		((ScrollableListView) getView()).setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(int pageIndex) {
                // Scrolling is reported as an IndexSelectedMsg carrying the page index, so bus
                // listeners decide what happens next.
                messageBus.handle(new IndexSelectedMsg(pageIndex));
            }
        });
	}

	/**
	 * Stores the list for later cell binding; with a view attached the view's count is updated at
	 * once, otherwise bindView applies it.
	 */
	public void setBroadcasts(final BroadcastsList broadcasts) {
		this.broadcasts = broadcasts;
		if (hasView()) {
		    ((ScrollableListView) getView()).setCurrentCount(broadcasts.getBroadcastsCount());
		}
	}

	public void scrollToDate(final Date date) {
		int dateIndex = indexOfDate(date);
		((ScrollableListView) getView()).setCurrentViewAtCenter(dateIndex);
	}

	/**
	 * A linear scan returns the first broadcast that contains the instant and falls back to index
	 * 0 when none does, so the carousel then centres the first broadcast.
	 */
	private int indexOfDate(final Date date) {
		int broadcastIndex = 0;
		for (int i = 0; i < broadcasts.getBroadcastsCount(); i++) {
			if (isWithinBroadcast(date, broadcasts.getBroadcast(i))) {
				broadcastIndex = i;
				break;
			}
		}
		return broadcastIndex;
	}

	/**
	 * Start is inclusive and end exclusive: for a 10:00–11:00 broadcast, 10:00 matches but 11:00
	 * does not.
	 */
	private boolean isWithinBroadcast(final Date instant, final Broadcast broadcast) {
		if (broadcast.getStartDate().equals(instant))
			return true;

		return broadcast.getStartDate().before(instant) && broadcast.getEndDate().after(instant);
	}

	public void onPlayableUpdated(final PlayableId playableId) {
		if (hasView() && broadcasts != null) {
			for (int i = 0; i < broadcasts.getBroadcastsCount(); i++) {
				final Broadcast broadcast = broadcasts.getBroadcast(i);
				// Every live broadcast is redrawn as well as each one whose episode pid matches.
				if (broadcast.getEpisodePid().equals(playableId.stringValue()) || broadcast.isLive()) {
					Logger.debug("UPDATED", "notify position updated for position " + i + " playableId : " + playableId);
					// (onItemsInserted(i) is the list views' redraw of the item at i.)
					((ScrollableListView) getView()).onItemsInserted(i);
                }
			}
		}
	}

	public void setObserver(ScheduleObserver scheduleObserver) {
	}
}
