/*
 * Binds a followed series into a cell with a stack icon, title, episode-count label, station short
 * title and an episode icon count.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class FollowBinder implements ComponentBinder<Follow> {

	public interface FollowStrings {
		String episodesLabel();

		int episodeIconRes();

		TextPair episodeCountLabel(int newEpisodes);
	}

	private FollowStrings strings;

	public FollowBinder(FollowStrings iStrings) {
		this.strings = iStrings;
	}

	@Override
	public void bind(ListScreenView cell, Follow model) {
		cell.showImageStackIcon();
		cell.setH1(model.getTitle());
		int availableBroadcasts = model.getAvailableEpisodes();
		cell.setSpecialLabel(strings.episodeCountLabel(availableBroadcasts));
		// A follow with no available episodes hides the footer; a nonzero count leaves the footer
		// as it was, while the count label is set either way.
		if (availableBroadcasts == 0) {
			cell.hideFooter();
		}
		cell.setH4(TextPair.of(model.getStationShortTitle()));
        cell.showCount(strings.episodeIconRes());
	}
}
