/*
 * Reports sort choices for a category screen. The constructor subscribes to SortOrderMessage on
 * the given fragment and forwards each title and criteria pair to a SearchScheduler.
 * trackSortOrder instead reports a click action directly through StatsReporter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.SortOrder2;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

/**
 * Reports sorting options chosen for a category
 */
public final class SortOrderTracker {

	private BaseFragment fragment;
	/**
	 * Package-private; receives every SortOrderMessage that the registered handler sees.
	 */
	SearchScheduler sortOrderStore;

	SortOrderTracker(BaseFragment f) {
		this.fragment = f;
		sortOrderStore = new SearchScheduler(f);
		f.registerHandler(SortOrderMessage.class, new MessageBus.Handler2<SortOrderMessage>() {

			@Override
			public void handle(SortOrderMessage message) {
				sortOrderStore.scheduleSearch(message.getSortOrder(), message.getSortCriteria());
			}
		});
	}

	/**
	 * Builds a one-entry map from the criteria key to the sort label, so AZ maps to the stat_az
	 * string, and reports it under the sort_order key with null as the first argument.
	 */
	public void trackSortOrder(final SortOrder2 sortOrder) {
		final String sortOrderKey = fragment.getString(R.string.sort_order);
		final String sortOrderCriteriaKey = fragment.getString(R.string.sort_order_criteria);
		final String stringValue = CategoriesPageTitle.getSortLabel(fragment, sortOrder);
		StringMap sortOrderData = new StringMap(sortOrderCriteriaKey, stringValue);
		StatsReporter statsReporter = StatsReporter.getInstance(fragment.getActivity());
		statsReporter.trackAction(null, "click", sortOrderKey, sortOrderData);
	}
}
